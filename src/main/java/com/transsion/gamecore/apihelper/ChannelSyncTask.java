/*
 * A Runnable whose run calls ChannelHelper.syncChannel with a null argument; the observer it was
 * made for is kept in a final field.
 */
package com.transsion.gamecore.apihelper;

/**
 * Syncs the channel again for the observer that saw the network come back.
 */
class ChannelSyncTask implements Runnable {
    final ChannelObserver observer;

    ChannelSyncTask(ChannelObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        ChannelHelper.syncChannel(null);
    }
}
