package com.transsion.gamead.impl.floatad;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

/**
 * Posted by AdCache.addNetStateObserver onto the core handler with the observer it just stored.
 */
class AddNetObserverTask implements Runnable {
    final Observer<Integer> observer;

    AddNetObserverTask(AdCache store, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override // java.lang.Runnable
    public void run() {
        GameSDKUtils.logger.info("Float: run()-> add net observer");
        NetStateSync.getNetStateLiveData().observeForever(this.observer);
    }
}
