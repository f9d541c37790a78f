/*
 * Watches net-state LiveData for a BaseAdLoader and keeps the state seen at failure. When a value
 * other than -1 arrives while the loader is not loading, it hands a NetStateRetryTask to
 * GameCoreInitializer's executor.
 */
package com.transsion.gamead.impl;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

class NetStateObserver implements Observer {

    final BaseAdLoader adLoader;
    final int netState;

    NetStateObserver(BaseAdLoader adLoader, int netState) {
        this.adLoader = adLoader;
        this.netState = netState;
    }

    @Override
    public void onChanged(Object object) {
        Integer netState = (Integer) object;
        GameSDKUtils.logger.debug(adLoader.logTag + " net state change " + netState);
        if (netState != -1 && !adLoader.loading) {
            GameCoreInitializer.get().executor.execute(new NetStateRetryTask(this));
        }
    }
}
