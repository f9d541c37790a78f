package com.transsion.gamead;

class PreloadRewardTask implements Runnable {
    final GameAdLoadListener loadListener;

    PreloadRewardTask(final GameAdManager gameAdManager, final GameAdLoadListener loadListener) {
        super();
        this.loadListener = loadListener;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this task, with no handler hop.
        AdFactory.getRewardProvider().load(loadListener);
    }
}
