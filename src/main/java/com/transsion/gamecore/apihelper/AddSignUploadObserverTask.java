/*
 * A Runnable that registers the given observer on the net-state LiveData with observeForever;
 * SignUploadHelper posts it through the initializer's handler.
 */
package com.transsion.gamecore.apihelper;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class AddSignUploadObserverTask implements Runnable {
    final Observer observer;

    AddSignUploadObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().observeForever(observer);
    }
}
