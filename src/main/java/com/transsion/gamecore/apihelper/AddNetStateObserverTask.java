/*
 * A Runnable that registers the given observer on the net-state LiveData with observeForever, so
 * it stays active until it is removed explicitly.
 */
package com.transsion.gamecore.apihelper;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class AddNetStateObserverTask implements Runnable {
    final Observer observer;

    AddNetStateObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
