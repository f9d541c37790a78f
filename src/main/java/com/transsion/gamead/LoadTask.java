/*
 * Holds an activity, layout params and a load listener. When run, for example on the pool thread,
 * it only posts a LoadRunnable to AdInitializer's handler, so the float view lookup happens on the
 * handler's thread.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.view.ViewGroup;

class LoadTask implements Runnable {
    final Activity activity;
    final ViewGroup.LayoutParams params;
    final GameAdLoadListener listener;

    LoadTask(final GameAdManager gameAdManager, Activity activity, ViewGroup.LayoutParams layoutParams, GameAdLoadListener gameAdLoadListener) {
        super();
        this.activity = activity;
        this.params = layoutParams;
        this.listener = gameAdLoadListener;
    }

    @Override
    public void run() {
        AdInitializer.get().handler.post(new LoadRunnable(this));
    }
}
