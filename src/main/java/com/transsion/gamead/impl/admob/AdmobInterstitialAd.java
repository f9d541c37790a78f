/*
 * Loads and shows AdMob interstitial ads for one activity, reporting user requests, shows, clicks
 * and closes to an InterstitialEvent. The constructor checks the activity and the ad unit id. When
 * both are valid, it stores the id, creates the tracker and builds one FullScreenContentCallback
 * shared by every ad. requestAd marks loading in BaseAdLoader and posts the load to the core
 * handler. Show requests are moved to the main thread, where showAd either shows the ready ad or
 * triggers a reload and reports why it could not show. After every dismiss or failed show, the
 * held ad is dropped and a new load starts.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.InterstitialAdApi;
import com.transsion.gamead.statistics.track.InterstitialEvent;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

public class AdmobInterstitialAd extends BaseAdLoader implements InterstitialAdApi {

    /**
     * Static and evaluated when the class is first loaded, so AdInitializer must be set up before
     * then.
     */
    public static final boolean debugEnabled = AdInitializer.get().debugMode || Log.isLoggable("GameInterstitialAd", Log.VERBOSE);

    String adUnitId;
    /**
     * showAd shows an ad only while this is non-null. The content callbacks below clear it after
     * each dismiss or failed show.
     */
    InterstitialAd interstitialAd;
    @Nullable
    final Activity activity;
    FullScreenContentCallback contentCallback;

    /**
     * volatile, so a write made on one thread is visible to reads on another.
     */
    volatile boolean showPending;

    GameAdShowListener adShowListener;

    /**
     * Null exactly when the ad unit id is unset. show() returns on an empty id before using the
     * tracker.
     */
    InterstitialEvent tracker;

    /**
     * Setup error recorded by the constructor. errorCode keeps its default of 0 in a valid
     * instance.
     */
    private String errorMessage;
    private int errorCode;

    /**
     * Does nothing without an ad unit id. Otherwise startLoading is called on the caller's thread
     * before the load is posted to GameCoreInitializer's handler, which runs InterstitialLoadTask
     * with this request and callback.
     */
    private void requestAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("GameSDK", "interstitial ad unit id is null");
            return;
        }

        startLoading();

        AdRequest request = new AdRequest.Builder().build();

        GameSDKUtils.logger.info("Interstitial AD begin load." + "isTestDevice = " + request.isTestDevice(AdInitializer.get().application));

        InterstitialLoadCallback callback = new InterstitialLoadCallback(this);
        GameCoreInitializer.get().handler.post(new InterstitialLoadTask(this, request, callback));
    }

    /**
     * Compares the current thread with the main looper's thread. Off the main thread, the show is
     * posted to AdInitializer's handler, so it runs later and the caller returns at once.
     */
    private void showOnMainThread(boolean forceShow, GameAdShowListener listener) {
        if ( Thread.currentThread() == Looper.getMainLooper().getThread() )
            showAd(forceShow, listener);
        else
            AdInitializer.get().handler.post(() -> showAd(forceShow, listener));
    }

    @Override
    protected void loadAd() {
        requestAd();
    }

    @Override
    public void show(GameAdShowListener listener) {
        // The listener is stored before the checks, so the shared content callback reports to it
        // even if this call returns early.
        this.adShowListener = listener;
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        tracker.markUserShow();
        tracker.send();

        if (this.activity == null)
            return;

        showOnMainThread(false, listener);
    }

    /**
     * Unlike show(), this skips the tracker and the ad unit id and activity checks. An invalid
     * instance therefore reaches showAd and reports its setup error there.
     */
    @Override
    public void showWithoutTracking(GameAdShowListener listener) {
        this.adShowListener = listener;
        showOnMainThread(false, listener);
    }

    /**
     * The listener is stored even when the id is missing. While a load is in progress, the call
     * requests nothing new.
     */
    @Override
    public void load(GameAdLoadListener listener) {
        this.loadListener = listener;
        if (adUnitId == null || adUnitId.trim().length() == 0) {

            GameSDKUtils.logger.error("Admob Interstitial AD Unit Id is not Set!");
            if (listener != null)
                listener.onAdFailedToLoad(-1, "Admob Interstitial AD Unit Id is not Set!");

        }
        else if (!isLoading()) {
            requestAd();
        }
    }

    private AdmobInterstitialAd(Builder builder) {
        super("GameInterstitialAd");

        activity = builder.activity;

        // activity is assigned before this check, so it is non-null in any instance that reaches
        // the ad unit id branch.
        if (activity == null || activity.isDestroyed()) {
            errorCode = -1;
            errorMessage= "activity is null or destroyed";
            interstitialAd = null;

        } else {

            String adId = GameSdkUtils.getInterstitialAdUnitId();
            if (adId == null || adId.trim().length() == 0) {
                errorCode = -2;
                errorMessage = "no place id.";
                interstitialAd = null;
            } else {
                adUnitId = adId;

                tracker = new InterstitialEvent(adId);

                if (AdmobInterstitialAd.debugEnabled)
                    Log.v("GameInterstitialAd", "setAdUnitId()-> adUnitId = " + adId);

                // One callback object serves every ad this instance loads. It reads adShowListener
                // and loadListener at event time, so later show and load calls change where events
                // go.
                contentCallback = new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        tracker.markClick();
                        tracker.send();

                        if ( adShowListener != null)
                            adShowListener.onAdClicked();

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        /* interstitial关闭了就重新load */
                        interstitialAd = null;
                        // The reload starts with the last load listener before the dismissal is
                        // reported, so the next ad is already requested when the show listener
                        // runs.
                        load(loadListener);

                        if (adShowListener != null) {
                            adShowListener.onAdDismissed();
                        }

                        tracker.markClose();
                        tracker.send();

                        GameSDKUtils.logger.info("Interstitial AD onClose.");

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // The failed ad is dropped and a new one loaded, as after a dismiss.
                        interstitialAd = null;
                        load(loadListener);

                        if (adShowListener != null) {
                            adShowListener.onAdFailedToShow(adError.getCode(), adError.getMessage());
                        }

                        tracker.markShow(false);
                        tracker.send();

                        GameSDKUtils.logger.info("Interstitial AD onShowFailed. code = " + adError.getCode() + " message = "+ adError.getMessage());

                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (adShowListener != null) {
                            adShowListener.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        if (adShowListener != null) {
                            adShowListener.onAdShown();
                        }

                        // The tracker records the show here, not in onAdImpression.
                        tracker.markShow(true);
                        tracker.send();

                        GameSDKUtils.logger.info("Interstitial AD onShow.");


                    }
                };
            }
        }
    }

    /**
     * A ready ad is shown at once and clears showPending. Otherwise the load is cancelled and
     * restarted, and the listener gets up to two failures. For example, a valid instance with no
     * ad and network state -1 gets only (2, "network error"). With any other network state and no
     * pending show, it gets (-3, "not ready"). With a pending show and a network, nothing is
     * reported.
     */
    private void showAd(boolean forceShow, GameAdShowListener listener) {
        boolean pendingShow = false;
        if (forceShow || showPending) {
            pendingShow = true;
        }

        GameSDKUtils.logger.info("Interstitial AD begin show");

        if (interstitialAd != null) {
            showPending = false;
            interstitialAd.show(activity);
        } else {
            // load() also reports a missing ad unit id to loadListener before the show listener
            // hears of the setup error below.
            cancelLoad();
            load(loadListener);
            showPending = pendingShow;
            // An invalid instance reports its setup error first, then "network error" or "not
            // ready". A valid instance has no setup error (errorCode 0), so it reports none.
            if (listener != null && errorCode != 0)
                listener.onAdFailedToShow(errorCode, errorMessage);

            GameSDKUtils.logger.info("Interstitial AD onShowFailed. code = " + errorCode + " message = "+ errorMessage);

            int netState = NetStateSync.getNetState();
            if (netState == -1) {
                if (AdmobInterstitialAd.debugEnabled)
                    Log.v("GameInterstitialAd", "show()-> load fail and current net is lost");
                if (listener != null)
                    listener.onAdFailedToShow(2, "network error");

                GameSDKUtils.logger.info("Interstitial AD onShowFailed. code = " + 2 + " message = "+ "network error");

            } else {
                if (!pendingShow) {
                    if (listener != null)
                        listener.onAdFailedToShow(-3, "not ready");

                    GameSDKUtils.logger.info("Interstitial AD onShowFailed. code = " + -3 + " message = "+ "not ready");

                }
                showPending = pendingShow;
                if (AdmobInterstitialAd.debugEnabled)
                    Log.v("GameInterstitialAd", "show()-> load fail ! reload");
            }
        }
    }

    /**
     * Carries only the activity. The ad unit id is read in the constructor.
     */
    public static class Builder {
        @Nullable
        private final Activity activity;

        public Builder(@Nullable Activity activity) {
            this.activity = activity;
        }


        public AdmobInterstitialAd build() {
            return new AdmobInterstitialAd(this);
        }
    }
}
