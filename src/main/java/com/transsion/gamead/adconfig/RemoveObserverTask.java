/*
 * Runnable that detaches the stored observer from the network-state LiveData; AdConfigManager
 * posts it after a successful sync.
 */
package com.transsion.gamead.adconfig;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class RemoveObserverTask implements Runnable {
    final Observer observer;

    RemoveObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
