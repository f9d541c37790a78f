/*
 * Decides off the main thread whether a loader should try again after a net-state change. It then
 * makes the loadAd call on the main thread.
 */
package com.transsion.gamead.impl;

import android.os.Looper;

import com.transsion.gamead.AdInitializer;
import com.transsion.gamecore.netstate.NetStateSync;

class NetStateRetryTask implements Runnable {
    final NetStateObserver observer;

    NetStateRetryTask(NetStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // If the state is the same as the one recorded at failure, nothing has changed, so no
        // retry is made.
        if (observer.netState == NetStateSync.getNetState()) {
            return;
        }
        if (NetStateSync.getNetState()!=-1 && !observer.adLoader.loading) {
            // loadAd always runs on the main thread: directly when already there, otherwise by
            // posting it through AdInitializer's handler.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                observer.adLoader.loadAd();
            } else {
                AdInitializer.get().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.adLoader.loadAd();
                    }
                });
            }
        }
    }
}
