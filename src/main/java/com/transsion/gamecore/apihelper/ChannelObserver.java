/*
 * Net-state observer: on any value other than -1, while ChannelHelper reports neither a running
 * nor a finished sync, it hands a ChannelSyncTask built with itself to the initializer's executor.
 */
package com.transsion.gamecore.apihelper;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class ChannelObserver implements Observer<Integer> {
    @Override
    public void onChanged(Integer integer) {
        int state = integer;
        // -1 means no network
        if (state != -1 && !ChannelHelper.isSynced()) {
            GameCoreInitializer.get().executor.execute(new ChannelSyncTask(this));
        }
    }
}
