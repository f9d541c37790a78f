/*
 * Loads AdMob app open ads and shows one whenever the app process comes to the foreground, as long
 * as the loaded ad is under four hours old. It registers for activity lifecycle callbacks, to know
 * which activity to show on, and as a process lifecycle observer, whose ON_START calls showAd.
 * loadAd keeps at most one request in flight, and a finished load shows the ad at once if it
 * arrives within showWithinSeconds of the last start. A dismissed or failed ad is dropped and a
 * new load starts, and each step is reported to the AppOpenEvent tracker.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.statistics.track.AppOpenEvent;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Static, so it is shared by all instances. While any instance's ad is on screen, every showAd
     * call skips showing.
     */
    private static boolean showingAd = false;
    private Application application;

    private String adUnitId;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private Activity currentActivity;

    /**
     * Wall-clock time in ms of the last successful load; 0 until then.
     */
    private long loadTime = 0;

    /**
     * Read only in the load callback. With 0, the elapsed time is never below 0 ms, so no
     * immediate show happens.
     */
    int showWithinSeconds = 0;
    /**
     * Set on each process start; 0 before the first one.
     */
    long startTime = 0;

    GameAdLoadListener loadListener;

    /**
     * Set when a request starts and cleared in both load callbacks, which blocks overlapping
     * requests.
     */
    boolean loading = false;

    AppOpenEvent tracker;


    /**
     * Constructor.
     */

    public AppOpenManager(String adId, AppOpenEvent tracker) {
        // Registration happens in the constructor and nothing in this class unregisters, so each
        // instance keeps receiving callbacks for the rest of the process.
        this.tracker = tracker;
        adUnitId = adId;
        application = AdInitializer.get().application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The start time is taken before showAd, so an immediate-show window is measured from this
        // start.
        startTime = System.currentTimeMillis();
        showAd();
        Log.d("AppOpenManager", "onStart");
    }

    /**
     * Request an ad.
     */
    public void loadAd(Activity activity) {

        // The activity is stored before the early returns, so even a call that loads nothing
        // changes where the next ad shows.
        this.currentActivity = activity;

        // Do not load ad if there is an unused ad or one is already loading.
        if (isAdAvailable()) {
            return;
        }
        if (loading) {
            return;
        }
        loading = true;

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        loading = false;
                        AppOpenManager.this.appOpenAd = appOpenAd;
                        loadTime = (new Date()).getTime();

                        GameSDKUtils.logger.info("AppOpen AD onAdLoaded.");

                        tracker.markLoad(true);
                        tracker.send();

                        if (loadListener != null)
                            loadListener.onAdLoaded();

                        // For example, with showWithinSeconds 5, a load finishing 3200 ms after
                        // onStart shows at once, while one finishing 5200 ms after does not. The
                        // window is reset to 0 after such a show, so later loads do not show by
                        // themselves.
                        if ( System.currentTimeMillis() - startTime < showWithinSeconds * 1000L) {
                            showAd();
                            showWithinSeconds = 0;
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;

                        GameSDKUtils.logger.info("AppOpen AD onAdFailedToLoad. " + loadAdError.getCode() + ";" + loadAdError.getMessage());

                        tracker.markLoad(false);
                        tracker.send();

                        if (loadListener != null)
                            loadListener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());

                    }
                };
        AdRequest request = getAdRequest();
        // Always requests portrait orientation and uses the application context.
        AppOpenAd.load(
                application, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }


    /**
     * Creates and returns ad request.
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // For example, with numHours 4 the limit is 14,400,000 ms, so an ad loaded 14,399,999 ms
        // ago still counts as fresh.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An expired ad is not cleared here, but because it counts as unavailable, loadAd requests
        // a replacement.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAd() {

        if (!AdInitializer.get().appOpenEnabled)
            return;

        // If the app open ad is already showing, do not show the ad again.
        if (showingAd || !isAdAvailable()) {
            // In either case a load is attempted. loadAd skips it itself when an ad is ready or a
            // request is pending.
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd(currentActivity);
            return;
        }

        Log.d("AppOpenManager", "Will show ad.");

        // A new callback is attached to the ad for each show.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();

                        tracker.markClick();
                        tracker.send();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null;
                        showingAd = false;

                        loadAd(currentActivity);

                        tracker.markClose();
                        tracker.send();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The failed ad is dropped and a new one loaded, as after a dismiss.
                        appOpenAd = null;
                        loadAd(currentActivity);

                        tracker.markShow(false);
                        tracker.send();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Raised only once the ad is on screen and lowered only on dismissal. A
                        // failed show leaves it unchanged.
                        showingAd = true;

                        tracker.markShow(true);
                        tracker.send();
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Updated on start and resume, so currentActivity follows the foreground activity that
        // showAd shows on.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the current activity is destroyed.
        if (currentActivity == activity)
            currentActivity = null;
    }
}
