/*
 * Public entry points for showing, loading and closing ads. Each call first checks the global
 * AdInitializer.get().adEnabled switch through a failIf helper. When the switch is off, the helper
 * reports error -4 "switch disabled" to any listener given. Otherwise the call goes to the
 * matching AdFactory provider. Banner, float and native-close calls run their work directly only
 * on the main thread; from other threads they post to AdInitializer's handler, where a static twin
 * repeats the same steps. Reward and interstitial loads run on SingleThreadPoolUtil, and float
 * loads go from there to the handler through LoadTask and LoadRunnable.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;
import com.transsion.gamead.impl.floatad.FloatAdView;

public final class GameAdManager {
    /**
     * Created lazily by initialize or showNativeAd; the private constructor leaves no other way.
     */
    private static volatile GameAdManager instance;

    interface ManagerCallback {
        void onManagerReady(@NonNull final GameAdManager manager);
    }

    private GameAdManager() {
    }

    /**
     * Reuses an existing instance and calls back at once, on the caller's thread.
     */
    static void initialize(@NonNull final ManagerCallback callback) {
        if (null == instance) {
            instance = new GameAdManager();
        }
        callback.onManagerReady(instance);
    }

    /**
     * Runs on the calling thread with no main-thread hop; this path calls showWithoutTracking,
     * while showInterstitialWhenLoaded calls show.
     */
    void showInterstitial(final Activity activity, @Nullable final GameAdShowListener listener) {
        // Only the show listener is passed, so a disabled switch reports through onAdFailedToShow.
        if (failIfSwitchOff(null, listener)) {
            return;
        }
        AdFactory.getInterstitialProvider(activity).showWithoutTracking(listener);
    }

    void showInterstitialWhenLoaded(@NonNull final Activity activity, @Nullable final GameAdShowListener listener) {
        if (failIfSwitchOff(null, listener)) {
            return;
        }
        AdFactory.getInterstitialProvider(activity).show(listener);
    }

    void showBanner(@NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams lp, @Nullable final GameAdBannerListener listener) {
        // The check and the show both run on the main thread; other threads post the same work
        // through showBannerStatic.
        if (isMainThread()) {
            if (failIfBannerOff(listener)) {
                return;
            }
            AdFactory.getBannerProvider(activity, lp).show(listener);
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    showBannerStatic(GameAdManager.this, activity, lp, listener);
                }
            });
        }
    }

    /**
     * Same steps as showBanner's main-thread branch, run by the posted task.
     */
    static void showBannerStatic(@NonNull final GameAdManager gameAdManager, @NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams lp, @Nullable final GameAdBannerListener listener) {
        if (gameAdManager.failIfBannerOff(listener)) {
            return;
        }
        AdFactory.getBannerProvider(activity, lp).show(listener);
    }

    void closeBanner(final Activity activity) {
        if (isMainThread()) {
            if (failIfBannerOff(null)) {
                return;
            }
            // Null params are enough to fetch a cached banner; if the activity has none, this
            // builds one with null params and then destroys it.
            AdFactory.getBannerProvider(activity, null).destroy();
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    closeBannerStatic(GameAdManager.this, activity);
                }
            });
        }
    }

    static void closeBannerStatic(@NonNull final GameAdManager gameAdManager, @NonNull final Activity activity) {
        if (gameAdManager.failIfBannerOff(null)) {
            return;
        }
        AdFactory.getBannerProvider(activity, null).destroy();
    }

    /**
     * The switch is checked on the calling thread; the provider lookup, including first creation
     * with this activity, and the load run on the pool thread.
     */
    void loadReward(@NonNull final Activity activity, @NonNull final GameAdLoadListener listener) {
        if (failIfRewardOff(listener, null)) {
            return;
        }
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                AdFactory.getRewardProvider(activity).load(listener);
            }
        });
    }


    void loadInterstitial(@NonNull final Activity activity, @NonNull final GameAdLoadListener listener) {
        if (failIfSwitchOff(listener, null)) {
            return;
        }
        SingleThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                AdFactory.getInterstitialProvider(activity).load(listener);
            }
        });
    }

    void loadFloatAd(@NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams layoutParams, @NonNull final GameAdLoadListener listener) {
        if (failIfFloatOff(listener, null)) {
            return;
        }

        // LoadTask posts LoadRunnable to the handler, which sets this listener on the activity's
        // float view.
        SingleThreadPoolUtil.execute(new LoadTask(this, activity, null, listener));
    }

    void showFloat(@NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams layoutParams, @Nullable final GameAdShowListener listener) {
        showFloatInternal(activity, layoutParams, listener, false);
    }

    void showFloatWhenLoaded(@NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams layoutParams, @Nullable final GameAdShowListener listener) {
        showFloatInternal(activity, layoutParams, listener, true);
    }

    /**
     * Posted twin of the main-thread branch in showFloatInternal; it checks the switch again when
     * it runs.
     */
    static void showFloatStatic(@NonNull final GameAdManager gameAdManager, @NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams layoutParams, @Nullable final GameAdShowListener listener, final boolean tryShow) {
        if (gameAdManager.failIfFloatOff(null, listener)) {
            return;
        }
        final FloatAdView floatAdProvider = AdFactory.getFloatAdProvider(activity, layoutParams);
        if (tryShow) {
            floatAdProvider.tryShow(listener);
        } else {
            floatAdProvider.show(listener);
        }
    }

    /**
     * showFloat passes tryShow false and showFloatWhenLoaded passes true; the flag picks tryShow or
     * show on the view.
     */
    private void showFloatInternal(@NonNull final Activity activity, @NonNull final ViewGroup.LayoutParams layoutParams, @Nullable final GameAdShowListener listener, final boolean tryShow) {
        if (isMainThread()) {
            if (failIfFloatOff(null, listener)) {
                return;
            }
            final FloatAdView floatAdProvider = AdFactory.getFloatAdProvider(activity, layoutParams);
            if (tryShow) {
                floatAdProvider.tryShow(listener);
            } else {
                floatAdProvider.show(listener);
            }
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    showFloatStatic(GameAdManager.this, activity, layoutParams, listener, tryShow);
                }
            });
        }
    }

    /**
     * When the switch is off this returns without calling the listener, and it never changes
     * thread.
     */
    public void showNativeAd(@NonNull final GameNativeAdView view, @NonNull final GameNativeAdViewBinder binder, @NonNull final GameAdShowListener listener) {
        if (!AdInitializer.get().adEnabled) {
            return;
        }
        if (null == instance) {
            instance = new GameAdManager();
        }
        AdFactory.getNativeProvider().show(view, binder, listener);
    }

    /**
     * Runs on the calling thread; this path calls showAd, while showReward calls tryShowAd.
     */
    void showRewardWhenLoaded(@NonNull final Activity activity, @NonNull final GameAdRewardShowListener listener) {
        if (failIfRewardOff(null, listener)) {
            return;
        }
        AdFactory.getRewardProvider(activity).showAd(listener);
    }

    void showReward(final Activity activity, @Nullable final GameAdRewardShowListener listener) {
        if (failIfRewardOff(null, listener)) {
            return;
        }
        AdFactory.getRewardProvider(activity).tryShowAd(listener);
    }

    /**
     * The check goes through failIfBannerOff with no listener, so a disabled switch only logs and
     * returns.
     */
    static void closeNativeStatic(@NonNull final GameAdManager gameAdManager) {
        if (gameAdManager.failIfBannerOff(null)) {
            return;
        }
        AdFactory.getNativeProvider().refresh();
    }

    public void closeNative() {
        // Off the main thread, the call is posted and handled by closeNativeStatic.
        if (isMainThread()) {
            if (failIfBannerOff(null)) {
                return;
            }
            // Closing the native ad is done by asking the shared native provider to refresh.
            AdFactory.getNativeProvider().refresh();
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    closeNativeStatic(GameAdManager.this);
                }
            });
        }
    }

    void closeFloat(final Activity activity) {
        // The switch is checked on the calling thread before any posting, with no listeners, so
        // when off it only logs.
        if (failIfFloatOff(null, null)) {
            return;
        }
        if (isMainThread()) {
            // Null params are passed through to getFloatAdProvider, which hands them to
            // attachContainer on a cached view.
            AdFactory.getFloatAdProvider(activity, null).closeAd();
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    AdFactory.getFloatAdProvider(activity, null).closeAd();
                }
            });
        }
    }

    /**
     * Returns false when ads are enabled. Otherwise it returns true after notifying each non-null
     * listener: directly on the main thread, or through the handler elsewhere. With both listeners
     * null, it returns true silently.
     */
    private static boolean failIfSwitchOff(@Nullable final GameAdLoadListener gameAdLoadListener, @Nullable final GameAdShowListener gameAdShowListener) {
        if (AdInitializer.get().adEnabled) {
            return false;
        }
        if (null == gameAdLoadListener && null == gameAdShowListener) {
            return true;
        }
        if (isMainThread()) {
            if (null != gameAdLoadListener) {
                gameAdLoadListener.onAdFailedToLoad(-4, "switch disabled");
            }
            if (null != gameAdShowListener) {
                gameAdShowListener.onAdFailedToShow(-4, "switch disabled");
            }
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != gameAdLoadListener) {
                        gameAdLoadListener.onAdFailedToLoad(-4, "switch disabled");
                    }
                    if (null != gameAdShowListener) {
                        gameAdShowListener.onAdFailedToShow(-4, "switch disabled");
                    }
                }
            });
        }
        return true;
    }

    /**
     * Same as failIfSwitchOff, but it also logs and notifies the show listener before the load
     * listener.
     */
    private static boolean failIfFloatOff(@Nullable final GameAdLoadListener gameAdLoadListener, @Nullable final GameAdShowListener gameAdShowListener) {
        if (AdInitializer.get().adEnabled) {
            return false;
        }
        GameSDKUtils.logger.e("gameFloatDoUnavailableCallback()-> total switch is disabled");
        if (null == gameAdShowListener && null == gameAdLoadListener) {
            return true;
        }
        if (isMainThread()) {
            if (null != gameAdShowListener) {
                gameAdShowListener.onAdFailedToShow(-4, "switch disabled");
            }
            if (null != gameAdLoadListener) {
                gameAdLoadListener.onAdFailedToLoad(-4, "switch disabled");
            }
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != gameAdShowListener) {
                        gameAdShowListener.onAdFailedToShow(-4, "switch disabled");
                    }
                    if (null != gameAdLoadListener) {
                        gameAdLoadListener.onAdFailedToLoad(-4, "switch disabled");
                    }
                }
            });
        }
        return true;
    }

    /**
     * Never changes thread; a disabled switch calls onAdFailedToLoad on the caller's thread.
     */
    private static boolean failIfBannerOff(@Nullable final GameAdBannerListener gameAdBannerListener) {
        if (AdInitializer.get().adEnabled) {
            return false;
        }
        GameSDKUtils.logger.e("bannerDoUnavailableCallback()-> total switch is disabled");
        if (null != gameAdBannerListener) {
            gameAdBannerListener.onAdFailedToLoad(-4, "switch disabled");
        }
        return true;
    }

    /**
     * Same pattern as failIfSwitchOff, for a load listener and a reward show listener.
     */
    private static boolean failIfRewardOff(@Nullable final GameAdLoadListener gameAdLoadListener, @Nullable final GameAdRewardShowListener gameAdRewardShowListener) {
        if (AdInitializer.get().adEnabled) {
            return false;
        }
        GameSDKUtils.logger.e("gameRewardDoUnavailableCallback()-> total switch is disabled");
        if (null == gameAdLoadListener && null == gameAdRewardShowListener) {
            return true;
        }
        if (isMainThread()) {
            if (null != gameAdLoadListener) {
                gameAdLoadListener.onAdFailedToLoad(-4, "switch disabled");
            }
            if (null != gameAdRewardShowListener) {
                gameAdRewardShowListener.onAdFailedToShow(-4, "switch disabled");
            }
        } else {
            AdInitializer.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != gameAdLoadListener) {
                        gameAdLoadListener.onAdFailedToLoad(-4, "switch disabled");
                    }
                    if (null != gameAdRewardShowListener) {
                        gameAdRewardShowListener.onAdFailedToShow(-4, "switch disabled");
                    }
                }
            });
        }
        return true;
    }

    /**
     * Compares with the thread of the main Looper, so handler threads other than the main one
     * count as off-main.
     */
    private static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
