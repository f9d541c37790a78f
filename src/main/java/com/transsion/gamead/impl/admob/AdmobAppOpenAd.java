/*
 * Exposes the app open ad through AppOpenAdApi by delegating loading and showing to an
 * AppOpenManager. The manager and its AppOpenEvent tracker exist only when an app open ad unit id
 * is configured; otherwise each load reports error -1 to the caller. Load results from the manager
 * are routed back into BaseAdLoader through onLoadSucceeded and onLoadFailed.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.util.Log;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.AppOpenAdApi;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.statistics.track.AppOpenEvent;
import com.transsion.gamecore.util.GameSDKUtils;

public class AdmobAppOpenAd extends BaseAdLoader implements AppOpenAdApi {

    static {
        if (!AdInitializer.get().debugMode) {
            Log.isLoggable("GameAppOpenAd", Log.VERBOSE);
        }
    }

    private AppOpenManager appOpenManager;
    private AppOpenEvent tracker;

    public AdmobAppOpenAd() {
        super("GameAppOpenAd");

        String adId = GameSdkUtils.getAppOpenAdUnitId();
        if (adId != null && adId.trim().length() != 0) {
            tracker = new AppOpenEvent(adId);
            appOpenManager = new AppOpenManager(adId, tracker);
        }
    }

    /**
     * Request an ad.
     */
    @Override
    public void loadAd(Activity activity,int showWithinSeconds,  GameAdLoadListener listener) {

        if (appOpenManager == null) {
            GameSDKUtils.logger.error("Admob AppOpen AD Unit Id is not Set!");
            listener.onAdFailedToLoad(-1, "AD AppOpen Unit Id is not Set!");
            return;
        }

        // When app open ads are turned off, the call returns without notifying the listener.
        if (!AdInitializer.get().appOpenEnabled)
            return;

        this.loadListener = listener;
        appOpenManager.loadListener = new GameAdLoadListener() {

            @Override
            public void onAdLoaded() {
                onLoadSucceeded();
            }
            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                onLoadFailed(errorCode, errorMessage);
            }

        };
        // The manager shows the ad right after loading only if the load finishes within this many
        // seconds of the last app start. For example, 5 means within 5000 ms.
        appOpenManager.showWithinSeconds = showWithinSeconds;
        appOpenManager.loadAd(activity);

        tracker.markUserShow();
        tracker.send();

    }

    @Override
    protected void loadAd() {
        // Passing null also clears the manager's current activity until a later activity start or
        // resume sets it again.
        appOpenManager.loadAd(null);
    }

}
