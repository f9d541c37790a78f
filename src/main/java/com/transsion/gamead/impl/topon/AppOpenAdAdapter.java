/*
 * Connects the SDK's app-open ad API to an AppOpenManager that loads and shows a splash ad. The
 * constructor creates the tracker and manager only when the configured ad unit id is not blank,
 * and loadAd reports -1 when they are missing. loadAd routes the manager's load results into the
 * inherited onLoadSucceeded and onLoadFailed, sets the auto-show window, then asks the manager to
 * load. The protected loadAd asks again without changing the manager's activity.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.util.Log;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.AppOpenAdApi;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.statistics.track.AppOpenEvent;
import com.transsion.gamecore.util.GameSDKUtils;

public class AppOpenAdAdapter extends BaseAdLoader implements AppOpenAdApi {
    static {
        if (!AdInitializer.get().debugMode) {
            Log.isLoggable("GameAppOpenAd", Log.VERBOSE);
        }
    }

    private AppOpenManager manager = null;
    private AppOpenEvent tracker = null;

    public AppOpenAdAdapter() {
        super("GameAppOpenAd");

        String adUnitId = GameSdkUtils.getAppOpenAdUnitId();
        // A null, empty or whitespace-only id leaves manager and tracker null.
        if (adUnitId == null || adUnitId.trim().length() == 0) return;

        tracker = new AppOpenEvent(adUnitId);
        // The adapter and manager share one AppOpenEvent, so user-show, load, show, click and
        // close events all go to the same tracker.
        manager = new AppOpenManager(adUnitId, tracker);
    }

    @Override
    public void loadAd(Activity activity, int showWithinSeconds, GameAdLoadListener listener) {
        if (manager == null) {
            GameSDKUtils.logger.error("TopOn AppOpen AD Unit Id is not Set!");
            listener.onAdFailedToLoad(-1, "TopOn AppOpen AD Unit Id is not Set!");
            return;
        }

        if (!AdInitializer.get().appOpenEnabled)
            return;

        this.loadListener = listener;
        // Replaced on each call, and it forwards into the adapter's base-class handlers rather
        // than to the caller's listener directly.
        manager.loadListener = new GameAdLoadListener() {
            @Override
            public void onAdLoaded() {
                AppOpenAdAdapter.this.onLoadSucceeded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String reason) {
                AppOpenAdAdapter.this.onLoadFailed(errorCode, reason);
            }
        };
        // Set before requestLoad so a load that finishes can use this window.
        manager.showWithinSeconds = showWithinSeconds;
        // A fresh ad that is still ready is not loaded again, so it is reported loaded here.
        if (manager.isAdAvailable()) onLoadSucceeded();
        // requestLoad returns at once when a fresh ad is ready, and otherwise starts a load only
        // when none is running.
        manager.requestLoad(activity);
        tracker.markUserShow();
        tracker.send();
    }

    @Override
    protected void loadAd() {
        // Passing null keeps whatever activity the manager already tracks.
        manager.requestLoad(null);
    }
}
