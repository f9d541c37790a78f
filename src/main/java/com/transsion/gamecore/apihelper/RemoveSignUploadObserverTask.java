/*
 * A Runnable that detaches the given observer from the net-state LiveData; SignUploadHelper posts
 * it after clearing its observer field.
 */
package com.transsion.gamecore.apihelper;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.netstate.NetStateSync;

class RemoveSignUploadObserverTask implements Runnable {
    final Observer observer;

    RemoveSignUploadObserverTask(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        NetStateSync.getNetStateLiveData().removeObserver(observer);
    }
}
