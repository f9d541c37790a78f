/*
 * Runnable that subscribes the stored observer to the network-state LiveData with no lifecycle, so
 * the observer stays until it is removed explicitly.
 */
package com.transsion.gamead.adconfig;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class AddObserverTask implements Runnable {
    final Observer observer;

    AddObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
