/*
 * A Runnable that detaches the given observer from the net-state LiveData; ChannelHelper posts it
 * after clearing its observer field.
 */
package com.transsion.gamecore.apihelper;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class RemoveNetStateObserverTask implements Runnable {
    final Observer observer;

    RemoveNetStateObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
