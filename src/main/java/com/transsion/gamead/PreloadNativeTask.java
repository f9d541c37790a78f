/*
 * Runnable that loads a native ad through AdFactory's native provider and reports to the listener
 * given at construction.
 */
package com.transsion.gamead;

class PreloadNativeTask implements Runnable {
    final GameAdLoadListener loadListener;

    PreloadNativeTask(final GameAdManager gameAdManager, final GameAdLoadListener loadListener) {
        super();
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this task, with no handler hop.
        AdFactory.getNativeProvider().load(loadListener);
    }
}
