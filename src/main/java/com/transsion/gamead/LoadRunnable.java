/*
 * Runs on AdInitializer's handler, giving the task's load listener to the activity's float view
 * and creating that view if needed.
 */
package com.transsion.gamead;

class LoadRunnable implements Runnable {
    final LoadTask loadTask;

    LoadRunnable(final LoadTask loadTask) {
        super();
        this.loadTask = loadTask;
    }

    @Override
    public void run() {
        AdFactory.getFloatAdProvider(loadTask.activity, loadTask.params).setLoadListener(loadTask.listener);
    }
}
