/*
 * Posted by AdCache.removeNetStateObserver after it clears its field, so the observer is detached
 * from the net-state LiveData on the core handler, just as AddNetObserverTask attaches it.
 */
package com.transsion.gamead.impl.floatad;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.GameSDKUtils;

class RemoveNetObserverTask implements Runnable {
    final Observer<Integer> observer;

    RemoveNetObserverTask(AdCache store, Observer<Integer> observer) {
        this.observer = observer;
    }

    @Override // java.lang.Runnable
    public void run() {
        GameSDKUtils.logger.info("Float: run()-> remove net observer");
        NetStateSync.getNetStateLiveData().removeObserver(this.observer);
    }
}
