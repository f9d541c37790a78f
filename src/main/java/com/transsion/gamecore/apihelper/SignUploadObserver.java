/*
 * Net-state observer: on any value other than -1, while SignUploadHelper reports neither a running
 * nor a finished upload, it hands a SignUploadTask built with itself to the initializer's
 * executor.
 */
package com.transsion.gamecore.apihelper;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class SignUploadObserver implements Observer<Integer> {
    @Override
    public void onChanged(Integer integer) {
        int state = integer;
        // -1 means no network
        if (state != -1 && !SignUploadHelper.isSynced()) {
            GameCoreInitializer.get().executor.execute(new SignUploadTask(this));
        }
    }
}
