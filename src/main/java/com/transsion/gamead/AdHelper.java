package com.transsion.gamead;

import android.app.Activity;
import android.view.ViewGroup;

import com.transsion.gamecore.util.SingleThreadPoolUtil;

/**
 * Static entry points. Each one goes through GameAdManager.initialize and does its work only
 * inside onManagerReady, never at call time.
 */
public final class AdHelper {

    /**
     * 隐藏原生信息流广告
     */
    public static void closeNative() {
        // Of these helpers, only showAppOpen and loadNative check adEnabled. All the others hand
        // straight over to the manager.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 隐藏原生广告
                adManager.closeNative();
            }
        });
    }

    /**
     * 隐藏横幅广告
     *
     * @param activity 上下文
     */
    public static void closeBanner(Activity activity) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 隐藏Banner
                adManager.closeBanner(activity);
            }
        });

    }

    /**
     * 隐藏浮标广告
     *
     * @param activity 上下文
     */
    public static void closeFloat(Activity activity) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 隐藏浮标广告
                adManager.closeFloat(activity);
            }
        });
    }

    /**
     * 展示开屏广告
     *
     * @param scene 场景
     * @param listener 广告生命周期回调监听器
     */
    public static void showAppOpen(int scene, GameAdLoadListener listener) {
        // When ads are disabled in the builder, nothing is shown and the listener is not passed
        // on.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示开屏广告
                if (AdInitializer.get().adEnabled) {
                    // A single-element array shared by the tracker and the show task, giving both
                    // a mutable slot for an Activity.
                    Activity[] activities = new Activity[1];
                    // A new callbacks object is registered with the application on every
                    // showAppOpen call.
                    AdInitializer.get().application.registerActivityLifecycleCallbacks(new CurrentActivityTracker(adManager, activities));
                    SingleThreadPoolUtil.execute(new ShowAppOpenTask(adManager, activities, scene, listener));
                }
            }
        });
    }

    /**
     * 设置开屏广告展示状态
     *
     * @param enable True 展示, False 隐藏
     */
    public static void enableAppOpen(boolean enable) {
        // Throws NullPointerException if AdInitializer.init has not run. The flag is set right
        // away, without waiting for the manager.
        AdInitializer.get().appOpenEnabled = enable;
    }

    /**
     * 展示横幅广告
     *
     * @param activity 上下文
     * @param bannerParams 横幅布局参数
     * @param listener 横幅广告回调监听器
     */
    public static void showBanner(Activity activity, ViewGroup.LayoutParams bannerParams, GameAdBannerListener listener) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示横幅广告
                adManager.showBanner(activity, bannerParams, listener);
            }
        });
    }

    /**
     * 展示插页广告
     *
     * @param activity 上下文
     * @param listener 广告生命周期回调监听器
     */
    public static void showInterstitial(Activity activity, GameAdShowListener listener) {
        // Shows without recording the user's show intent, which showInterstitialWhenLoaded records.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示插页广告
                adManager.showInterstitial(activity, listener);
            }
        });

    }

    /**
     * 加载插页广告
     *
     * @param activity 上下文
     * @param listener 广告加载回调监听器
     */
    public static void loadInterstitial(Activity activity, GameAdLoadListener listener) {
        // Passes the activity and load listener to the manager's loadInterstitial.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 预加载插页广告
                adManager.loadInterstitial(activity, listener);
            }
        });

    }

    /**
     * 展示插页广告
     *
     * @param activity 上下文
     * @param listener 广告生命周期回调监听器
     */
    public static void showInterstitialWhenLoaded(Activity activity, GameAdShowListener listener) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示插页广告
                adManager.showInterstitialWhenLoaded(activity, listener);
            }
        });

    }

    /**
     * 加载完成后展示浮标广告
     *
     * @param activity     上下文
     * @param floatParams 浮标信息
     * @param listener 广告事件回调接口
     */
    public static void showFloatWhenLoaded(Activity activity, ViewGroup.LayoutParams floatParams, GameAdShowListener listener) {
         // Uses showFloatWhenLoaded, while showFloat below sends the same arguments to showFloat.
         GameAdManager.initialize(new GameAdManager.ManagerCallback() {
             @Override
             public void onManagerReady(GameAdManager adManager) {
                 // 展示浮标广告
                 adManager.showFloatWhenLoaded(activity, floatParams, listener);
             }
         });
    }

    /**
     * 加载浮标广告
     *
     * @param activity 上下文
     * @param listener 广告加载回调监听器
     */
    public static void loadFloat(Activity activity, GameAdLoadListener listener){
        // Passes null layout params.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 预加载浮标广告
                adManager.loadFloatAd(activity, null, listener);
            }
        });
    }

    /**
     * 展示浮标广告
     *
     * @param activity     上下文
     * @param floatParams 浮标信息
     * @param listener 广告生命周期回调监听器
     */
    public static void showFloat(Activity activity, ViewGroup.LayoutParams floatParams, GameAdShowListener listener){
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示浮标广告
                adManager.showFloat(activity, floatParams, listener);
            }
        });
    }

    /**
     * 加载信息流广告
     *
     * @param listener 广告加载监听器
     */
    public static void loadNative(GameAdLoadListener listener) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 提前加载信息流广告缓存
                if (AdInitializer.get().adEnabled) {
                    // Queued on the shared single-thread pool, so it waits behind any work already
                    // there.
                    SingleThreadPoolUtil.submit(new PreloadNativeTask(adManager, listener));
                }
            }
        });

    }

    /**
     * 加载奖励广告
     *
     * @param activity 上下文
     * @param listener 广告加载回调监听器
     */
    public static void loadReward(Activity activity, GameAdLoadListener listener) {
        // Loads through the manager's loadReward, which serves the rewarded ad.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 加载奖励广告
                adManager.loadReward(activity, listener);
            }
        });
    }

    /**
     * 展示信息流广告
     *
     * @param nativeAdView 原生视图窗口
     * @param creator 原生视图的内容填充容器
     * @param listener 广告生命周期回调监听器
     */
    public static void showNative(GameNativeAdView nativeAdView, GameNativeAdViewBinder creator, GameAdShowListener listener) {
        // The nativeAdView, the binder and the listener go to the manager unchanged.
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示信息流广告
                adManager.showNativeAd(nativeAdView, creator, listener);
            }
        });

    }

    /**
     * 展示奖励广告
     *
     * @param activity 上下文
     * @param listener 广告展示回调监听器
     */
    public static void showReward(Activity activity, GameAdRewardShowListener listener) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示奖励广告
                adManager.showReward(activity, listener);
            }
        });

    }

    /**
     * 展示奖励广告
     *
     * @param activity 上下文
     * @param listener 广告展示回调监听器
     */
    public static void showRewardWhenLoaded(Activity activity, GameAdRewardShowListener listener) {
        GameAdManager.initialize(new GameAdManager.ManagerCallback() {
            @Override
            public void onManagerReady(GameAdManager adManager) {
                // 展示奖励广告
                adManager.showRewardWhenLoaded(activity, listener);
            }
        });

    }
}
