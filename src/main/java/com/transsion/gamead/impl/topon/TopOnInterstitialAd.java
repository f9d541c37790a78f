/*
 * Wraps a TopOn ATInterstitial behind InterstitialAdApi, with BaseAdLoader holding the loading
 * state and the load listener. The constructor, reached through Builder, checks the activity and
 * reads the unit id. load, or the base class's loadAd hook, then calls createAndLoad, which builds
 * a fresh ATInterstitial whose listener feeds results to BaseAdLoader, the show listener and the
 * InterstitialEvent tracker. show and showWithoutTracking go through showOnMainThread to tryShow,
 * which either shows a ready ad or restarts loading and reports failure codes. Closing an ad drops
 * the instance and loads the next one, so one wrapper serves repeated shows.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.google.android.gms.ads.AdRequest;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.InterstitialAdApi;
import com.transsion.gamead.statistics.track.InterstitialEvent;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

public class TopOnInterstitialAd extends BaseAdLoader implements InterstitialAdApi {

    /**
     * True when the SDK runs in debug mode or verbose logging is on for the GameInterstitialAd
     * tag; it is read once at class load, so a later change to either has no effect.
     */
    public static final boolean DEBUG = AdInitializer.get().debugMode
            || Log.isLoggable("GameInterstitialAd", Log.VERBOSE);
    @Nullable
    final Activity activity;
    /**
     * Stay zero and null unless the constructor returned early: -1 for a null or destroyed
     * activity, -2 for a blank placement id; tryShow reports them before its own codes on every
     * failed show.
     */
    private String errorMessage;
    private int errorCode;
    /**
     * Marks a show that should happen as soon as a load finishes; volatile because tryShow may
     * write it in a posted runnable while SDK callbacks read it.
     */
    private volatile boolean showPending;
    /**
     * Replaced on each createAndLoad and set to null on close, so tryShow does not reuse a closed
     * ad.
     */
    private ATInterstitial interstitial;
    private String adUnitId;
    /**
     * Replaced by every show or showWithoutTracking call; SDK callbacks read it when they fire, so
     * they reach the most recent caller.
     */
    GameAdShowListener adShowListener;
    /**
     * Null when the constructor returned early; show and createAndLoad both return before touching
     * it when adUnitId is empty, which is exactly that case.
     */
    InterstitialEvent tracker;


    /**
     * Starts the loading state, builds a new ATInterstitial for the activity and unit id, attaches
     * one listener for the whole ad lifecycle and asks it to load; without a unit id it only logs
     * and leaves the loading state untouched.
     */
    private void createAndLoad(GameAdLoadListener loadListener) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("GameSDK", "interstitial ad unit id is null");
            return;
        }
        startLoading();
        // The AdRequest is built only to learn whether this device is a test device for the log
        // line below.
        final AdRequest adRequest = new AdRequest.Builder().build();
        boolean isTestDevice = adRequest.isTestDevice(AdInitializer.get().application);
        GameSDKUtils.logger.log("TopOn Interstitial AD begin load.isTestDevice = " + isTestDevice);
        ATInterstitialListener adListener = new ATInterstitialListener() {
            /**
             * 当用户关闭广告时触发
             * When the user closes the advertisement would be triggered
             */
            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                // Dropping the closed instance before load makes createAndLoad build a new one, so
                // the next show finds a fresh ad rather than the dismissed one.
                interstitial = null;
                load(loadListener);
                if (adShowListener != null) adShowListener.onAdDismissed();
                tracker.markClose(); tracker.send();
                GameSDKUtils.logger.log("TopOn Interstitial AD onClose.");
            }
            /**
             * 返回广告加载失败的回调
             * Broadcast ad failed to load error message
             * @param adError 错误信息
             */
            @Override
            public void onInterstitialAdLoadFail(@NonNull AdError adError) {
                tracker.markLoad(false); tracker.send();
                GameSDKUtils.logger.log("TopOn Interstitial AD onAdFailedToLoad. reason = " + adError.toString());
                // Clearing the flag keeps a show asked for during this failed load from firing on
                // some later load.
                showPending = false;
                // The SDK gives the code as a string; it is parsed to an int for BaseAdLoader's
                // failure path.
                onLoadFailed(Integer.parseInt(adError.getCode()),adError.getDesc());
            }
            /**
             * 返回插屏加载完成
             * Return inserting screen load completed
             */
            @Override
            public void onInterstitialAdLoaded() {
                GameSDKUtils.logger.log("TopOn Interstitial AD onAdLoaded.");
                // A show asked for during loading is carried out here. show also records
                // the user's show intent again.
                if (showPending) {
                    showPending = false;
                    show(adShowListener);
                }
                tracker.markLoad(true); tracker.send();
                // The pending show runs before onLoadSucceeded, so the ad may already be showing
                // when the load listener hears of success.
                onLoadSucceeded();
            }
            /**
             * 插屏展示成功回调
             * The inserting screen displays the successful callback
             */
            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                if (adShowListener != null) adShowListener.onAdShown();
                tracker.markShow(true); tracker.send();
                GameSDKUtils.logger.log("TopOn Interstitial AD onShow.");
            }
            /**
             *  插屏点击回调
             *  Insert screen click back
             */
            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                tracker.markClick(); tracker.send();
                if (adShowListener != null) adShowListener.onAdClicked();
            }
            /**
             * 插屏视频开始播放回调
             * Will play back video at the beginning of callback inserted
             */
            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

            }

            /**
             * 插屏广告播放出错，回调报错信息
             * Insert screen advertising error, callback error message
             *
             * @param adError 错误信息
             */
            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.e("GameInterstitialAd","onInterstitialAdVideoError:"+ adError.getFullErrorInfo());
                // A playback error reaches the caller as a show failure, with the SDK's code
                // parsed to an int.
                if (adShowListener != null) adShowListener.onAdFailedToShow(Integer.parseInt(adError.getCode()), adError.getDesc());
                tracker.markShow(false); tracker.send();
                GameSDKUtils.logger.log("TopOn Interstitial AD onShowFailed. code = " + adError.getCode()
                        +" message = "+adError.getDesc());
            }
        };
        interstitial = new ATInterstitial(activity, adUnitId);
        interstitial.setAdListener(adListener);
        interstitial.load();

    }

    @Override
    protected void loadAd() {
        // The hook BaseAdLoader calls to start a load; it reuses the listener stored by the last
        // load call.
        createAndLoad(this.loadListener);
    }

    /**
     * Checks run in order: a null or destroyed activity gives code -1, then a blank placement id
     * gives -2; either way adUnitId and tracker stay null, so load later reports -1 and show
     * returns early.
     */
    private TopOnInterstitialAd(Builder builder) {
        super("GameInterstitialAd");
        activity = builder.activity;
        if (activity == null || activity.isDestroyed()) {
            interstitial = null;
            errorCode = -1;
            errorMessage = "activity is null or destroyed";
            return;
        }
        String placeId = GameSdkUtils.getInterstitialAdUnitId();
        if (placeId == null || placeId.trim().length() == 0) {
            interstitial = null;
            errorMessage = "no place id.";
            errorCode = -2;
            return;
        }
        adUnitId = placeId;
        tracker = new InterstitialEvent(adUnitId);
        if (DEBUG) Log.v("GameInterstitialAd", "setAdUnitId()-> adUnitId = " + adUnitId);
    }

    /**
     * Loads the interstitial in the background unless a load is already running.
     *
     * @param loadListener A callback notified of the load result.
     */
    @Override
    public void load(GameAdLoadListener loadListener) {
        // The listener is stored even when the load is refused, so loadAd and tryShow reuse it.
        this.loadListener = loadListener;
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            GameSDKUtils.logger.logError("TopOn Interstitial AD Unit Id is not Set!");
            if (loadListener != null) loadListener.onAdFailedToLoad(-1, "TopOn Interstitial AD Unit Id is not Set!");
            return;
        }
        // A running load keeps its ATInterstitial; another createAndLoad would replace it and its
        // listener.
        if (isLoading()) {
            return;
        }
        createAndLoad(loadListener);
    }

    /**
     * If the ad is ready, it is shown and the pending flag cleared. Otherwise the load restarts
     * and the listener can get more than one onAdFailedToShow: first the constructor's code when
     * it failed, then code 2 (network lost) or -3 (not ready).
     */
    private void tryShow(boolean force, GameAdShowListener showListener) {
        // Captured before the state changes below: with force true and no ready ad, showPending
        // ends true, the -3 report is skipped, and onInterstitialAdLoaded shows the ad once
        // loading ends.
        boolean pendingShow = force || showPending;
        GameSDKUtils.logger.log("TopOn Interstitial AD begin show");
        if (interstitial != null && interstitial.isAdReady()) {
            showPending = false;
            interstitial.show(activity);
            return;
        }
        // Any running load is cancelled and a new one started with the stored load listener,
        // whether the ad was missing or only not ready.
        cancelLoad();
        load(loadListener);
        showPending = pendingShow;
        if (showListener != null && errorCode != 0) {
            // Only an instance whose constructor failed has a code of its own to report first.
            showListener.onAdFailedToShow(errorCode, errorMessage);
        }
        GameSDKUtils.logger.log("TopOn Interstitial AD onShowFailed. code = " + errorCode + " message = " + errorMessage);

        // A state of -1 means the network is lost: code 2 is reported and the -3 report skipped,
        // though showPending has already been set.
        if(NetStateSync.getNetState() == -1){ // the net is checked only when the ad is not ready
            if (DEBUG) Log.v("GameInterstitialAd","show()-> load fail and current net is lost");
            if(showListener != null){
                showListener.onAdFailedToShow(2,"network error");
            }
            GameSDKUtils.logger.log("TopOn Interstitial AD onShowFailed. code = 2 message = network error" );
            return;
        }
        // A show that is not pending fails at once with -3; a pending one waits for the load to
        // finish.
        if (!pendingShow) {
            if (showListener != null) {
                showListener.onAdFailedToShow(-3,"not ready");
            }
            GameSDKUtils.logger.log("TopOn Interstitial AD onShowFailed. code = -3 message = not ready");
        }
        showPending = pendingShow;
        if (DEBUG) Log.v("GameInterstitialAd","show()-> load fail ! reload");
    }

    @Override
    public void showWithoutTracking(GameAdShowListener showListener) {
        // Same path as show but without the unit id and activity checks and without recording a
        // user show intent.
        this.adShowListener = showListener;
        showOnMainThread(false,showListener);
    }

    private void showOnMainThread(boolean force,GameAdShowListener showListener) {
        // tryShow calls interstitial.show and the caller's listener, so off the main thread it is
        // posted through AdInitializer's handler instead of run directly.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            tryShow(force, showListener);
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    tryShow(force, showListener);
                }
            });
        }
    }

    @Override
    public void show(GameAdShowListener showListener) {
        // The listener is stored before the checks, so SDK callbacks reach this caller even when
        // this call returns early.
        this.adShowListener = showListener;
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        // track the user's show intent
        tracker.markUserShow(); tracker.send();
        if (activity == null) {
            return;
        }
        showOnMainThread(false, showListener);
    }

    /**
     * Builder class for {@link TopOnInterstitialAd}.
     */
    public static class Builder {
        /**
         * May be null; the ad's constructor turns a null or destroyed activity into error code -1
         * instead of throwing.
         */
        @Nullable
        private final Activity activity;

        public Builder(@Nullable Activity activity) {
            this.activity = activity;
        }

        /**
         * Creates a {@link TopOnInterstitialAd} with the current builder values.
         *
         * @return A {@link TopOnInterstitialAd}.
         */
        public TopOnInterstitialAd build() {
            // Each call builds a separate ad with its own loading state and tracker, reading the
            // current interstitial unit id.
            return new TopOnInterstitialAd(this);
        }

    }
}
