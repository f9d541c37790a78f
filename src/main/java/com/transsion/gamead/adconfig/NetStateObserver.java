/*
 * On each network-state change other than -1, while no config sync is running or finished, hands a
 * ReconnectTask to the core executor.
 */
package com.transsion.gamead.adconfig;

import androidx.lifecycle.Observer;

import com.transsion.gamecore.GameCoreInitializer;

class NetStateObserver implements Observer<Integer> {
    @Override
    public void onChanged(Integer netState) {
        if (netState != -1 && !AdConfigManager.isRequesting()) {
            GameCoreInitializer.get().executor.execute(new ReconnectTask(this));
        }
    }
}
