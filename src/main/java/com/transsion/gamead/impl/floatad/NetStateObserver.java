/*
 * Registered while AdCache has failed loads. On each net-state change it queues a NetRetryTask on
 * the core executor, unless a request is already running.
 */
package com.transsion.gamead.impl.floatad;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

class NetStateObserver implements Observer<Integer> {
    NetStateObserver(AdCache store) {
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Integer integer) {
        GameSDKUtils.logger.info("Float: net state change " + integer);
        if (!AdCache.requesting) {
            GameCoreInitializer.get().executor.execute(new NetRetryTask(this));
        }
    }
}
