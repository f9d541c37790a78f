/*
 * MCC lookup callbacks; both return void, so registered implementers receive proxied calls.
 */
package com.transsion.gamecore.track;

public interface TrackerMcc {

    void onMccReady();

    void onMccResult(boolean success, String mcc);

}
