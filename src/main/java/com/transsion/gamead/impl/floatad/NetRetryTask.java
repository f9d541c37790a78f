/*
 * Queued by NetStateObserver; it starts a new AdCache request when the net state is not -1 and no
 * request is outstanding.
 */
package com.transsion.gamead.impl.floatad;

import com.transsion.gamecore.netstate.NetStateSync;

class NetRetryTask implements Runnable {
    NetRetryTask(NetStateObserver netStateObserver) {
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean available = NetStateSync.getNetState() != -1;
        if (available && !AdCache.requesting) {
            AdCache.getInstance().requestAds();
        }
    }
}
