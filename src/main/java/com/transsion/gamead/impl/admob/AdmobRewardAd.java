/*
 * Wraps a Google Mobile Ads rewarded ad for one Activity. The constructor reads the reward unit id
 * and builds a FullScreenContentCallback. requestAd posts a RewardedLoadTask to the core handler,
 * and RewardedLoadCallback then stores the loaded ad, attaches that callback and runs any show
 * that was waiting. showAd and tryShowAd both move to the main thread before doShowAd, which
 * either shows the ad or reports not ready, records in showPending whether a show is still wanted,
 * and reloads. Dismissal or a failed show clears the ad and starts the next load, so each loaded
 * ad is shown at most once.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.RewardAdApi;
import com.transsion.gamead.statistics.track.RewardEvent;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

public class AdmobRewardAd extends BaseAdLoader implements RewardAdApi {

    /**
     * Evaluated once when the class loads. It is true in debug mode or when verbose logging is
     * enabled for the GameRewardedAd tag, and it gates the extra Log.v output.
     */
    static final boolean verbose = AdInitializer.get().debugMode || Log.isLoggable("GameRewardedAd", Log.VERBOSE);

    /**
     * Fixed at construction. If it is null or already destroyed, the instance gets no unit id,
     * tracker or callback, so showAd returns early and load reports the missing id.
     */
    @Nullable
    final Activity activity;
    /**
     * Set by RewardedLoadCallback when a load completes, and cleared on dismiss or on a failed
     * show. A non-null value means an ad is ready to show once.
     */
    RewardedAd rewardedAd;
    /**
     * Marked volatile because both doShowAd and the load callback read and write it. True means a
     * show was asked for before an ad was ready and should run when one loads.
     */
    volatile boolean showPending;
    FullScreenContentCallback fullScreenCallback;
    GameAdRewardShowListener rewardShowListener;

    String adUnitId;
    RewardEvent tracker;

    /**
     * Returns without starting a load when the unit id is empty, so an instance built without one
     * never marks itself loading. The SDK load itself runs later, as a task posted to the core
     * handler rather than on the caller's stack.
     */
    private void requestAd() {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e("GameSDK", "reward ad unit id is null");
            return;
        }

        startLoading();
        RewardedLoadCallback callback = new RewardedLoadCallback(this);
        AdRequest request = new AdRequest.Builder().build();
        GameSDKUtils.logger.info("Reward AD begin load."
                + "isTestDevice = " + request.isTestDevice(AdInitializer.get().application));
        GameCoreInitializer.get().handler.post(new RewardedLoadTask(this, request, callback));
    }

    /**
     * Returning early for a missing activity or unit id leaves tracker and fullScreenCallback
     * null. adUnitId is set only after both checks pass, and showAd and load check it before
     * anything else.
     */
    private AdmobRewardAd(Builder builder) {
        super("GameRewardedAd");
        activity = builder.activity;
        if (activity == null || activity.isDestroyed()) {
            rewardedAd = null;
            return;
        }

        String unitId = GameSdkUtils.getRewardAdUnitId();
        if (unitId == null || unitId.trim().length() == 0) {
            return;
        }
        adUnitId = unitId;

        tracker = new RewardEvent(adUnitId);
        fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                RewardEvent tracker = AdmobRewardAd.this.tracker;
                tracker.markClick();
                tracker.send();
                if (rewardShowListener != null) {
                    rewardShowListener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // The ad is cleared before the next load starts, so a show made before that load
                // completes reports not ready.
                rewardedAd = null;
                RewardEvent tracker = AdmobRewardAd.this.tracker;
                tracker.markClose();
                tracker.send();

                loadIfIdle(AdmobRewardAd.this, loadListener);

                if (rewardShowListener != null) {
                    rewardShowListener.onAdDismissed();
                }
                GameSDKUtils.logger.info("Reward AD onClose.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // The failed ad is dropped and a new one loaded, as after a dismiss.
                rewardedAd = null;
                loadIfIdle(AdmobRewardAd.this, loadListener);
                if (rewardShowListener != null) {
                    rewardShowListener.onAdFailedToShow(adError.getCode(), adError.getMessage());
                }

                RewardEvent tracker = AdmobRewardAd.this.tracker;
                tracker.markShow(false);
                tracker.send();
                GameSDKUtils.logger.info("Reward AD onShowFailed. code = " + adError.getCode()
                        + " message = " + adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (rewardShowListener != null) {
                    rewardShowListener.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (rewardShowListener != null) {
                    rewardShowListener.onAdShown();
                }
                GameSDKUtils.logger.info("Reward AD onShow.");

                RewardEvent tracker = AdmobRewardAd.this.tracker;
                tracker.markShow(true);
                tracker.send();
            }
        };
    }

    private void reloadAd(GameAdLoadListener loadListener) {
        if (isLoading()) {
            return;
        }

        requestAd();
    }

    @Override
    protected void loadAd() {
        requestAd();
    }

    @Override
    public void showAd(GameAdRewardShowListener listener) {
        // Unlike tryShowAd, showAd does nothing and tracks nothing when there is no unit id.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        RewardEvent tracker = this.tracker;
        tracker.markUserShow();
        tracker.send();

        rewardShowListener = listener;
        // Passing true marks a direct request. If no ad is ready, the show stays pending and runs
        // when the next load completes.
        showAdOnMainThread(true, listener);
    }

    /**
     * Static helper that the full-screen callbacks use to reload after an ad is used up. It skips
     * the request when one is already running.
     */
    static void loadIfIdle(AdmobRewardAd ad, GameAdLoadListener loadListener) {
        if (!ad.isLoading()) {
            ad.requestAd();
        }
    }

    @Override
    public void load(GameAdLoadListener listener) {
        loadListener = listener;

        // A running load is not duplicated. A missing id fails at once with code -1, so the
        // listener must be non-null in that case.
        if (adUnitId != null && adUnitId.trim().length() != 0) {
            if (!isLoading()) {
                requestAd();
            }
        } else {
            String message = "Admob Reward AD Unit Id is not Set!";
            GameSDKUtils.logger.error(message);

            listener.onAdFailedToLoad(-1,message);
        }
    }

    private void showAdOnMainThread(final boolean initiativeRequest, final GameAdRewardShowListener listener) {
        // Comparing threads lets a caller on the main thread show synchronously. Any other caller
        // is posted to AdInitializer's handler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            doShowAd(initiativeRequest, listener);
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    doShowAd(initiativeRequest, listener);
                }
            });
        }
    }

    private void doShowAd(boolean initiativeRequest, final GameAdRewardShowListener listener) {

        GameSDKUtils.logger.info("Reward AD begin show");
        // An earlier pending request survives a later tryShowAd. For example, showAd with no ad
        // sets showPending to true, and a following tryShowAd with false still computes true and
        // keeps the show pending.
        boolean shouldShow = showPending || initiativeRequest;

        // When no ad is ready, the listener gets code -3 right away, any running load is cancelled
        // and a new one is requested. showPending records whether the load callback should then
        // show the ad by itself.
        if (rewardedAd == null) {
            showPending = shouldShow;
            if (listener != null) {
                listener.onAdFailedToShow(-3, "not ready");
            }
            GameSDKUtils.logger.info("Reward AD onShowFailed. code = -3 message = not ready");

            cancelLoad();
            reloadAd(loadListener);
            return;
        }

        // showPending is cleared before showing so that a later load callback does not start
        // another show.
        if (activity != null) {
            showPending = false;
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(
                        @NonNull RewardItem rewardItem) {

                    if (verbose) {
                        Log.v("GameRewardedAd", "onUserEarnedReward()-> ");
                    }

                    RewardItemImpl item = new RewardItemImpl(rewardItem);
                    if (listener != null) {
                        listener.onRewardEarned(item);
                    }

                    RewardEvent tracker = AdmobRewardAd.this.tracker;
                    tracker.markGetReward();
                    tracker.send();
                    GameSDKUtils.logger.info("Reward AD onUserEarnedReward. type = "
                            + rewardItem.getType()
                            + " amount = "
                            + rewardItem.getAmount());
                }
            });
        } else {
            if (listener != null) {
                listener.onAdFailedToShow(-1, "activity is null or destroyed");
            }
            GameSDKUtils.logger.info("Reward AD onShowFailed. code = -1 message = activity is null or destroyed");
        }
    }

    @Override
    public void tryShowAd(GameAdRewardShowListener listener) {
        // Passes false, so when no ad is ready it keeps a show pending only if an earlier showAd
        // already asked for one. It also skips the unit-id check and the user-show tracking.
        rewardShowListener = listener;
        showAdOnMainThread(false, listener);
    }

    /**
     * The only way to construct an instance, since the constructor is private. The activity may be
     * null, which gives an instance that never loads.
     */
    public static class Builder {

        @Nullable
        private final Activity activity;

        public Builder(@Nullable Activity activity) {
            this.activity = activity;
        }

        public AdmobRewardAd create() {
            return new AdmobRewardAd(this);
        }
    }

    private static class RewardItemImpl implements GameRewardItem {

        private RewardItemImpl(@NonNull RewardItem rewardItem) {

        }
    }

}
