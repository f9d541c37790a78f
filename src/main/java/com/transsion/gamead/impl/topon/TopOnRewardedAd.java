/*
 * Wraps a TopOn rewarded video ad behind RewardAdApi. load() starts a load through the private
 * loadAd, which builds a fresh ATRewardVideoAd whose listener passes SDK callbacks to the current
 * showListener, the RewardEvent tracker and the BaseAdLoader load state. showAd and tryShowAd both
 * run the private showAd on the main thread. When no ad is ready, it reports "not ready", cancels
 * and restarts loading, and a showAd request stays pending until the load succeeds. After the ad
 * closes, the ad object is dropped and another load starts, so one instance serves repeated shows.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.RewardAdApi;
import com.transsion.gamead.statistics.track.RewardEvent;
import com.transsion.gamecore.util.GameSDKUtils;

public class TopOnRewardedAd extends BaseAdLoader implements RewardAdApi {
    /**
     * Fixed when the class loads: on if the initializer's debugMode is set or VERBOSE logging is
     * enabled for tag "GameRewardedAd". It gates only the Log.v calls.
     */
    static final boolean DEBUG = AdInitializer.get().debugMode || Log.isLoggable("GameRewardedAd", Log.VERBOSE);
    /**
     * Stays null when the constructor returns early. Then tracker is null too, so every entry
     * point checks this before touching tracker.
     */
    private String adUnitId;
    final Activity activity;
    /**
     * Replaced on every loadAd and set to null on close, so isAdReady is always asked of the
     * latest load.
     */
    private ATRewardVideoAd rewardVideoAd;

    /**
     * Listener from the latest showAd or tryShowAd. Callbacks from any load report to it, and a
     * replayed show reuses it.
     */
    private GameAdRewardShowListener showListener;
    // Set when a show was asked for before the ad was ready; the ad is shown once it has loaded.
    private volatile boolean showRequested;

    private RewardEvent tracker;

    @Override
    protected void loadAd() {
        // Passes the listener that load() stored in the BaseAdLoader field.
        loadAd(loadListener);
    }

    public static class Builder {
        @Nullable
        private final Activity activity;

        public Builder(@Nullable Activity activity) {
            this.activity = activity;
        }

        /**
         * The activity is only stored here; the constructor does the checks.
         */
        public TopOnRewardedAd build() {
            return new TopOnRewardedAd(this);
        }
    }

    /**
     * With a null or destroyed activity, or a blank unit id, adUnitId stays null. load() then
     * reports failure, and loadAd and showAd return at once.
     */
    private TopOnRewardedAd(Builder adBuilder) {
        super("GameRewardedAd");
        this.activity = adBuilder.activity;
        if (this.activity == null || this.activity.isDestroyed()) {
            this.rewardVideoAd = null;
            return;
        }
        String placeId = GameSdkUtils.getRewardAdUnitId();
        if (placeId == null || placeId.trim().length() == 0) {
            return;
        }
        this.adUnitId = placeId;
        // The tracker exists only together with a usable unit id, and all event reporting goes
        // through it.
        this.tracker = new RewardEvent(this.adUnitId);
    }

    /**
     * Needs a unit id; without one it logs and returns without calling any listener. The listener
     * argument is used only for the reload after close, while load results go through
     * onLoadSucceeded and onLoadFailed.
     */
    private void loadAd(final GameAdLoadListener loadListener) {
        if (TextUtils.isEmpty(this.adUnitId)) {
            Log.e("GameSDK", "TopOn reward ad unit id is null");
            return;
        }
        // Marks the loader busy before the SDK call, so the isLoading checks in load, loadIfNeeded
        // and loadIfIdle skip a second load while this one runs.
        startLoading();
        ATRewardVideoListener listener = new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (TopOnRewardedAd.DEBUG) {
                    Log.v("GameRewardedAd", "TopOn onRewardedAdLoaded()->  thread = " + Thread.currentThread().getName() + " , user want show = " + TopOnRewardedAd.this.showRequested);
                }
                GameSDKUtils.logger.log("TopOn Reward AD onAdLoaded.");
                // A pending show is replayed through showAd before the load success is
                // reported. That records another show-request event.
                if (TopOnRewardedAd.this.showRequested) {
                    TopOnRewardedAd.this.showRequested = false;
                    // The public showAd may post the real show to the main thread, so it can run
                    // after onLoadSucceeded below.
                    TopOnRewardedAd.this.showAd(TopOnRewardedAd.this.showListener);
                }
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markLoad(true);
                event.send();
                TopOnRewardedAd.this.onLoadSucceeded();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                GameSDKUtils.logger.log("TopOn Reward AD onAdFailedToLoad. reason = " + adError.toString());
                // A failed load drops any pending show, so a later successful load will not show
                // an ad nobody is waiting for.
                TopOnRewardedAd.this.showRequested = false;
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markLoad(false);
                event.send();
                TopOnRewardedAd.this.onLoadFailed(Integer.parseInt(adError.getCode()), adError.getDesc());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                if (TopOnRewardedAd.this.showListener != null) {
                    TopOnRewardedAd.this.showListener.onAdShown();
                }
                GameSDKUtils.logger.log("TopOn Reward AD onShow.");
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markShow(true);
                event.send();
            }

            // Play end is not reported; the reward and the dismissal arrive through onReward and
            // onRewardedVideoAdClosed.
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.e("GameRewardedAd", "onRewardedVideoAdPlayFailed:" + adError.getFullErrorInfo());
                if (TopOnRewardedAd.this.showListener != null) {
                    TopOnRewardedAd.this.showListener.onAdFailedToShow(Integer.parseInt(adError.getCode()), adError.getDesc());
                }
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markShow(false);
                event.send();
                GameSDKUtils.logger.log("TopOn Reward AD onShowFailed. code = " + adError.getCode() + " message = " + adError.getDesc());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                // With the ad gone, showAd reports "not ready" until the next load replaces it.
                TopOnRewardedAd.this.rewardVideoAd = null;
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markClose();
                event.send();
                // The reload uses the listener captured by this loadAd call and is skipped if a
                // load is already running. It starts before onAdDismissed is delivered.
                TopOnRewardedAd.loadIfIdle(TopOnRewardedAd.this, loadListener);
                if (TopOnRewardedAd.this.showListener != null) {
                    TopOnRewardedAd.this.showListener.onAdDismissed();
                }
                GameSDKUtils.logger.log("TopOn Reward AD onClose.");
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                if (TopOnRewardedAd.DEBUG) {
                    Log.v("GameRewardedAd", "onUserEarnedReward()-> ");
                }
                if (TopOnRewardedAd.this.showListener != null) {
                    // The reward amount is not taken from atAdInfo; listeners always get the EMPTY
                    // item.
                    TopOnRewardedAd.this.showListener.onRewardEarned(GameRewardItem.EMPTY);
                }
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markGetReward();
                event.send();
                GameSDKUtils.logger.log("TopOn Reward AD onUserEarnedReward. info = " + atAdInfo.toString());
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                RewardEvent event = TopOnRewardedAd.this.tracker;
                event.markClick();
                event.send();
                if (TopOnRewardedAd.this.showListener != null) {
                    TopOnRewardedAd.this.showListener.onAdClicked();
                }
            }
        };
        // A new ad object is created for each load and bound to the builder's activity. The
        // listener is set before load() so no callback is missed.
        this.rewardVideoAd = new ATRewardVideoAd(this.activity, this.adUnitId);
        this.rewardVideoAd.setAdListener(listener);
        this.rewardVideoAd.load();

        GameSDKUtils.logger.log("TopOn Reward AD begin load.");
    }

    private void loadIfNeeded(GameAdLoadListener listener) {
        if (!isLoading()) {
            loadAd(listener);
        }
    }

    /**
     * Does the same as loadIfNeeded, but is static, so the anonymous listener passes the instance
     * explicitly.
     */
    static void loadIfIdle(TopOnRewardedAd rewardedAd, GameAdLoadListener adLoadListener) {
        if (!rewardedAd.isLoading()) {
            rewardedAd.loadAd(adLoadListener);
        }
    }

    @Override
    public void load(GameAdLoadListener listener) {
        // The listener is stored even when the id check below fails, so later reloads from showAd
        // and loadAd() use it.
        this.loadListener = listener;
        if (this.adUnitId == null || this.adUnitId.trim().length() == 0) {
            GameSDKUtils.logger.error("TopOn Reward AD Unit Id is not Set!");
            listener.onAdFailedToLoad(-1, "TopOn Reward AD Unit Id is not Set!");
        } else if (!isLoading()) {
            loadAd(listener);
        }
    }

    @Override
    public void showAd(GameAdRewardShowListener listener) {
        // A blank id returns silently, without a show event or a listener callback.
        if (TextUtils.isEmpty(this.adUnitId)) {
            return;
        }
        RewardEvent event = this.tracker;
        event.markUserShow();
        event.send();
        this.showListener = listener;
        showOnMainThread(true, listener);
    }

    /**
     * Has three outcomes: -3 "not ready" (with reload), a real show, or -1 when the ad is ready
     * but the activity is gone. Example: tryShowAd on an unready ad with nothing pending gives
     * pendingShow = false || false, so the next load won't show. After an earlier showAd, the flag
     * stays true.
     */
    private void showAd(boolean userWantShow, GameAdRewardShowListener listener) {
        GameSDKUtils.logger.log("TopOn Reward AD begin show");
        // An earlier pending request stays pending even when this call comes from tryShowAd(),
        // which passes false.
        boolean pendingShow = this.showRequested || userWantShow;
        if (this.rewardVideoAd == null || !this.rewardVideoAd.isAdReady()) {
            this.showRequested = pendingShow;
            if (listener != null) {
                listener.onAdFailedToShow(-3, "not ready");
            }
            GameSDKUtils.logger.log("TopOn Reward AD onShowFailed. code = -3 message = not ready");
            // Any running load is cancelled through BaseAdLoader before loadIfNeeded decides
            // whether to start a new one.
            cancelLoad();
            loadIfNeeded(this.loadListener);
        } else if (this.activity != null && !this.activity.isDestroyed()) {
            // Cleared before showing so the load callback cannot replay a show that already
            // happened.
            this.showRequested = false;
            this.rewardVideoAd.show(this.activity);
        } else {
            if (listener != null) {
                listener.onAdFailedToShow(-1, "activity is null or destroyed");
            }
            GameSDKUtils.logger.log("TopOn Reward AD onShowFailed. code = -1 message = activity is null or destroyed");
        }
    }

    private void showOnMainThread(final boolean userWantShow, final GameAdRewardShowListener listener) {
        // The show step runs on the main thread. From other threads it is posted to the
        // initializer's handler, so its listener callbacks arrive later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showAd(userWantShow, listener);
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    TopOnRewardedAd.this.showAd(userWantShow, listener);
                }
            });
        }
    }

    /**
     * Unlike showAd, this records no show-request event and does not queue a show when the ad
     * is not ready.
     */
    @Override
    public void tryShowAd(GameAdRewardShowListener listener) {
        // With no unit id, the private showAd finds no ad, reports -3, and loadIfNeeded reaches
        // loadAd, which only logs.
        this.showListener = listener;
        showOnMainThread(false, listener);
    }
}
