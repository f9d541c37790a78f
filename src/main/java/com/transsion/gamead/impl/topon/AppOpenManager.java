/*
 * Keeps one splash ad loaded and shows it as an app-open ad when the process comes to the
 * foreground. Activity callbacks keep a reference to the latest started or resumed activity, and
 * the process lifecycle observer's onStart records the start time and tries to show. showAppOpenAd
 * displays only when the feature is enabled, nothing is showing, the ad is ready and under four
 * hours old, and an activity is known; otherwise it requests a load. The splash listener keeps
 * isLoading, lastLoadTime and adShowing in step, reports each event to the tracker, forwards load
 * results to loadListener, and starts the next load after a dismiss.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.statistics.track.AppOpenEvent;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Date;
import java.util.HashMap;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    public AppOpenManager(String adUnitId, AppOpenEvent tracker) {
        this.tracker = tracker;
        // The application must already be available from AdInitializer, since the activity
        // callbacks are registered on it here.
        application = AdInitializer.get().application;
        application.registerActivityLifecycleCallbacks(this);

        // Every state change of the ad arrives through this listener, which updates the fields
        // that isAdAvailable, requestLoad and showAppOpenAd read.
        splashAd = new ATSplashAd(application, adUnitId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                isLoading = false;
                // This timestamp starts the four-hour freshness window checked by isAdAvailable.
                lastLoadTime = new Date().getTime();
                GameSDKUtils.logger.debug("TopOn AppOpen AD onAdLoaded.");
                AppOpenManager.this.tracker.markLoad(true);
                AppOpenManager.this.tracker.send();
                // Stays null until an AppOpenAdAdapter sets it in loadAd.
                if (loadListener != null) {
                    loadListener.onAdLoaded();
                }

                // Shows at once only if the load finished within showWithinSeconds of the last
                // foreground start. For example, with a start at t=0 and a window of 3, a load at
                // 2.5 s shows and a load at 4 s waits for the next start. Resetting the window to 0
                // stops later loads from auto-showing until loadAd sets a new window.
                if (System.currentTimeMillis() - lastStartTime < showWithinSeconds * 1000L) {
                    showAppOpenAd();
                    showWithinSeconds = 0;
                }
            }

            @Override
            public void onAdLoadTimeout() {

            }

            @Override
            public void onNoAdError(AdError adError) {
                // Clearing isLoading lets the next requestLoad start a new load.
                isLoading = false;
                GameSDKUtils.logger.debug("TopOn AppOpen AD onAdFailedToLoad. " + adError.getCode() + ";" + adError.getDesc());
                AppOpenManager.this.tracker.markLoad(false);
                AppOpenManager.this.tracker.send();
                if (loadListener != null) {
                    // The SDK reports the code as a string, which is converted to an int for the
                    // listener.
                    loadListener.onAdFailedToLoad(Integer.parseInt(adError.getCode()), adError.getDesc());
                }
            }

            @Override
            public void onAdShow(ATAdInfo entity) {
                GameSDKUtils.logger.debug("TopOn AppOpen AD onAdShow.");
                // While true, showAppOpenAd will not start a second display.
                adShowing = true;
                AppOpenManager.this.tracker.markShow(true);
                AppOpenManager.this.tracker.send();
            }

            @Override
            public void onAdClick(ATAdInfo entity) {
                GameSDKUtils.logger.debug("TopOn AppOpen AD onAdClick.");
                AppOpenManager.this.tracker.markClick();
                AppOpenManager.this.tracker.send();
            }

            @Override
            public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                GameSDKUtils.logger.debug("TopOn AppOpen AD onAdDismiss.");
                adShowing = false;
                // Loads the next ad right after dismissal so one can be ready for the next
                // foreground start; a null tracked activity leaves the reference as it is.
                requestLoad(activity);
                AppOpenManager.this.tracker.markClose();
                AppOpenManager.this.tracker.send();
            }
        }, 5000, "{\"unit_id\":1333299,\"nw_firm_id\":2,\"adapter_class\":\"com.anythink.network.admob.AdmobATSplashAdapter\",\"content\":\"{\\\"orientation\\\":\\\"1\\\",\\\"unit_id\\\":\\\"ca-app-pub-3940256099942544\\\\\\/1033173712\\\",\\\"app_id\\\":\\\"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX\\\"}\"}");

        // 进入广告场景。
        ATSplashAd.entryAdScenario(adUnitId, "");

        // Start state observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * ActivityLifecycleCallbacks methods
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity clears the reference; no show is attempted until another
        // activity starts or resumes.
        if (this.activity == activity) {
            // The activity that becomes the host for the next show.
            this.activity = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The most recently resumed activity is the one the ad will be shown over.
        this.activity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // This time anchors the showWithinSeconds window compared in onAdLoaded when a load
        // finishes.
        lastStartTime = System.currentTimeMillis();
        showAppOpenAd();
        Log.d("AppOpenManager", "onStart");
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAppOpenAd() {
        // With the feature disabled, neither a show nor a load is attempted.
        if (!AdInitializer.get().appOpenEnabled) return;

        // If the app open ad is already showing, do not show the ad again.
        if (!adShowing && isAdAvailable() && activity != null) {
            Log.d("AppOpenManager", "Will show ad.");

            // Posted to the activity's UI thread because it adds views and changes the requested
            // orientation.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A full-screen container is added on top of the activity's content for the
                    // splash ad to draw into.
                    FrameLayout mContainer = new FrameLayout(activity);
                    ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    activity.addContentView(mContainer, containerParams);
                    //开发者根据当前app的横竖屏，动态给广告对应的宽高(注意：该宽高最好根据当前app的宽高进行传入)
                    int orientation = activity.getResources().getConfiguration().orientation;
                    // Each branch locks the activity to the sensor variant of its current
                    // orientation and takes the display's pixel width and height, with undefined
                    // orientation treated as portrait.
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //横屏
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        containerParams.width = activity.getResources().getDisplayMetrics().widthPixels;
                        containerParams.height = activity.getResources().getDisplayMetrics().heightPixels;
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        containerParams.width = activity.getResources().getDisplayMetrics().widthPixels;
                        containerParams.height = activity.getResources().getDisplayMetrics().heightPixels;
                    } else {
                        //其它特殊情况默认按竖屏处理
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        containerParams.width = activity.getResources().getDisplayMetrics().widthPixels;
                        containerParams.height = activity.getResources().getDisplayMetrics().heightPixels;
                    }

                    // choose the appropriate width & height of the splash ad.
                    HashMap<String, Object> localMap = new HashMap<>();
                    // The pixel size reaches the splash ad as local extras under key_width and
                    // key_height.
                    localMap.put("key_width", containerParams.width);
                    localMap.put("key_height", containerParams.height);
                    splashAd.setLocalExtra(localMap);

                    splashAd.show(activity, mContainer);
                }
            });
        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // When the ad can't be shown, requestLoad still records the activity and loads if no
            // fresh ad is ready and no load is running.
            requestLoad(activity);
        }
    }

    public void requestLoad(Activity activity) {
        // A null argument keeps the existing reference, which is what the adapter's reload relies
        // on.
        if (activity != null)
            this.activity = activity;
        // A ready ad younger than four hours is never reloaded.
        if (isAdAvailable()) return;

        // isLoading stops overlapping loads; onAdLoaded and onNoAdError clear it.
        if (!isLoading) {
            isLoading = true;
            splashAd.loadAd();
        }
    }

    /**
     * Checks that an ad is ready and was loaded less than four hours ago.
     */
    public boolean isAdAvailable() {
        // 4 * 3600000 is 14,400,000 ms. An ad loaded at 10:00 counts until just before 14:00.
        // Before the first load, lastLoadTime is 0, so the difference is huge and the check is
        // false even if isAdReady is true.
        boolean loadedWithinFourHours = (new Date().getTime() - lastLoadTime < (4 * 3600000));
        return splashAd.isAdReady() && loadedWithinFourHours;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    private ATSplashAd splashAd = null;
    private Activity activity;
    private Application application;
    private long lastLoadTime = 0;
    /**
     * Static, so every AppOpenManager instance in the process sees the same value.
     */
    private static boolean adShowing = false;

    /**
     * Package-private so AppOpenAdAdapter can set the window and listener directly.
     */
    int showWithinSeconds = 0;
    /**
     * At 0, any load before the first onStart fails the window check, because current time minus 0
     * is far above showWithinSeconds * 1000.
     */
    long lastStartTime = 0;
    /**
     * Set by requestLoad and cleared by the load and no-ad callbacks.
     */
    boolean isLoading = false;
    GameAdLoadListener loadListener;
    /**
     * The same instance the adapter holds.
     */
    AppOpenEvent tracker;
}
