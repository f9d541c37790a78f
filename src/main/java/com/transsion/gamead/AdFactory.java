/*
 * Creates and caches the ad provider objects, choosing the implementation from
 * AdConfigManager.getAdSource(): source 2 builds the Admob classes and source 3 builds the TopOn
 * ones. App-open, native, reward and interstitial providers are single process-wide instances held
 * in volatile static fields, each created under its own lock with double-checked locking. Banner
 * and float views are cached per activity in the holder from ActivityLifecycleObserver.getHolder.
 * If the source is neither 2 nor 3, the process-wide getters return null and try again on the next
 * call.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.transsion.gamead.adconfig.AdConfigManager;
import com.transsion.gamead.impl.AppOpenAdApi;
import com.transsion.gamead.impl.BannerAdApi;
import com.transsion.gamead.impl.InterstitialAdApi;
import com.transsion.gamead.impl.RewardAdApi;
import com.transsion.gamead.impl.NativeAdApi;
import com.transsion.gamead.impl.admob.AdmobAppOpenAd;
import com.transsion.gamead.impl.admob.AdmobBannerAd;
import com.transsion.gamead.impl.admob.AdmobInterstitialAd;
import com.transsion.gamead.impl.admob.AdmobNativeAd;
import com.transsion.gamead.impl.admob.AdmobRewardAd;
import com.transsion.gamead.impl.floatad.FloatAdView;
import com.transsion.gamead.impl.topon.AppOpenAdAdapter;
import com.transsion.gamead.impl.topon.BannerAdAdapter;
import com.transsion.gamead.impl.topon.TopOnInterstitialAd;
import com.transsion.gamead.impl.topon.TopOnNativeAd;
import com.transsion.gamead.impl.topon.TopOnRewardedAd;
import com.transsion.gamead.statistics.track.AdStatListener;
import com.transsion.gamecore.track.TrackerHelper;

public class AdFactory {
    private static final Object nativeLock = new Object();

    private static final Object floatLock = new Object();

    /**
     * Volatile, so the unlocked null check in a getter never sees a partly built instance
     * published by another thread.
     */
    static volatile RewardAdApi rewardProvider;

    static volatile AppOpenAdApi appOpenProvider;

    static volatile InterstitialAdApi interstitialProvider;

    static volatile NativeAdApi nativeProvider;

    private static final Object rewardLock = new Object();
    private static final Object interstitialLock = new Object();
    private static final Object appOpenLock = new Object();
    private static final Object bannerLock = new Object();

    /**
     * First call builds the instance under appOpenLock; later calls skip the lock and return the
     * cached one.
     */
    public static AppOpenAdApi getAppOpenProvider() {
        Log.d("GameSDK", "getAppOpen");
        if (null == appOpenProvider) {
            synchronized (appOpenLock) {
                // Checked again after taking the lock, because another thread may have built the
                // instance while this one waited; without it a second instance could replace the
                // first.
                if (null != appOpenProvider) return appOpenProvider;
                if (AdConfigManager.getAdSource() == 2) {
                    appOpenProvider = new AdmobAppOpenAd();
                } else if (AdConfigManager.getAdSource() == 3) {
                    appOpenProvider = new AppOpenAdAdapter();
                }
            }
        }
        return appOpenProvider;
    }

    public static NativeAdApi getNativeProvider() {
        if (null == nativeProvider) {
            synchronized (nativeLock) {
                if (null != nativeProvider) return nativeProvider;
                if (AdConfigManager.getAdSource() == 2) {
                    nativeProvider = new AdmobNativeAd();
                } else if (AdConfigManager.getAdSource() == 3) {
                    nativeProvider = new TopOnNativeAd();
                }
            }
        }
        return nativeProvider;
    }

    /**
     * The activity is used only when the instance is first built; later calls return the cached
     * reward provider whatever activity they pass.
     */
    public static RewardAdApi getRewardProvider(final Activity activity) {
        if (null == rewardProvider) {
            synchronized (rewardLock) {
                if (null != rewardProvider) return rewardProvider;
                if (AdConfigManager.getAdSource() == 2) {
                    rewardProvider = new AdmobRewardAd.Builder(activity).create();
                } else if (AdConfigManager.getAdSource() == 3) {
                    rewardProvider = new TopOnRewardedAd.Builder(activity).build();
                }
            }
        }
        return rewardProvider;
    }

    /**
     * Each activity gets its own banner, so layoutParams only matter when nothing is cached yet
     * for that activity.
     */
    public static BannerAdApi getBannerProvider(final Activity activity, final ViewGroup.LayoutParams layoutParams) {
        ActivityLifecycleObserver.ActivityHolder activityHolder = ActivityLifecycleObserver.getHolder(activity);

        BannerAdApi pageAd = activityHolder.pageAd;
        if (null == pageAd) {
            // One lock serves every activity, so the holder field is read again inside it before
            // anything is built.
            synchronized (bannerLock) {
                pageAd = activityHolder.pageAd;
                if (null == pageAd) {
                    if (AdConfigManager.getAdSource() == 2) {
                        pageAd = new AdmobBannerAd.Builder(activity, layoutParams).build();
                    } else if (AdConfigManager.getAdSource() == 3) {
                        pageAd = new BannerAdAdapter.ContainerBuilder(activity, layoutParams).build();
                    }
                    // When the source is unknown this stores null, so the next call tries to build
                    // again.
                    activityHolder.pageAd = pageAd;
                }
            }
        }
        return pageAd;
    }

    /**
     * Returns the activity's cached float view. A new one is built only when none is cached.
     */
    public static FloatAdView getFloatAdProvider(final Activity activity, final ViewGroup.LayoutParams layoutParams) {
        ActivityLifecycleObserver.ActivityHolder holder = ActivityLifecycleObserver.getHolder(activity);
        FloatAdView floatAd = holder.floatAd;
        if (null == floatAd) {
            synchronized (floatLock) {
                floatAd = holder.floatAd;
                if (null == floatAd) {
                    floatAd = new FloatAdView(activity, layoutParams, TrackerHelper.getTracker(AdStatListener.class));
                    // The new view is cached only if it kept an activity reference; otherwise it
                    // is still returned, and the next call builds another.
                    if (null != floatAd.activity) {
                        holder.floatAd = floatAd;
                    }
                }
            }
        } else {
            // A cached view is attached again with the caller's params; a new view instead
            // receives them through its constructor.
            floatAd.attachContainer(layoutParams);
        }
        return floatAd;
    }

    public static InterstitialAdApi getInterstitialProvider(final Activity activity) {
        // As with rewardProvider, the first activity passed builds the one shared instance.
        if (null == interstitialProvider) {
            synchronized (interstitialLock) {
                if (null != interstitialProvider) return interstitialProvider;
                if (AdConfigManager.getAdSource() == 2) {
                    interstitialProvider = new AdmobInterstitialAd.Builder(activity).build();
                } else if (AdConfigManager.getAdSource() == 3) {
                    interstitialProvider = new TopOnInterstitialAd.Builder(activity).build();
                }
            }
        }
        return interstitialProvider;
    }

}
