/*
 * Registers a loader's net-state observer with observeForever. BaseAdLoader posts this task to
 * GameCoreInitializer's handler instead of calling observeForever directly, because LiveData
 * observers must be added on the main thread.
 */
package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

class AddNetObserverTask implements Runnable {
    final Observer observer;
    final BaseAdLoader adLoader;

    AddNetObserverTask(BaseAdLoader adLoader,  Observer observer) {
        this.adLoader = adLoader;
        this.observer = observer;
    }

    @Override
    public void run() {
        GameSDKUtils.logger.debug(adLoader.logTag + " run()-> add net observer");
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
