/*
 * Runnable that asks for the ad config again, with a fresh GameAdEvent, only when the net state is
 * not -1 and no request is in flight.
 */
package com.transsion.gamead.adconfig;

import com.transsion.gamead.statistics.track.GameAdEvent;
import com.transsion.gamecore.netstate.NetStateSync;

class ReconnectTask implements Runnable {
    ReconnectTask(NetStateObserver netStateObserver) {
    }

    @Override
    public void run() {
        // Checks both conditions again on the worker thread, since they may change after the task
        // was queued.
        if (NetStateSync.getNetState() != -1 && !AdConfigManager.isRequesting()) {
            AdConfigManager.requestAdConfig(new GameAdEvent());
        }
    }
}
