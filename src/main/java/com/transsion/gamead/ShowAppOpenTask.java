/*
 * When run, posts a job to AdInitializer's handler that asks the app-open provider to load for the
 * activity in slot 0, passing the seconds limit and listener.
 */
package com.transsion.gamead;

import android.app.Activity;

class ShowAppOpenTask implements Runnable {
    final Activity[] activityHolder;
    final int showWithinSeconds;
    final GameAdLoadListener loadListener;

    ShowAppOpenTask(final GameAdManager gameAdManager, final Activity[] activityHolder, final int showWithinSeconds, final GameAdLoadListener loadListener) {
        super();
        this.activityHolder = activityHolder;
        this.showWithinSeconds = showWithinSeconds;
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        AdInitializer.get().handler.post(new Runnable() {
            @Override
            public void run() {
                // The slot is read when the posted job runs, not when the task was built, so it
                // sees any later change, including null.
                AdFactory.getAppOpenProvider().loadAd(activityHolder[0], showWithinSeconds, loadListener);
            }
        });
    }
}
