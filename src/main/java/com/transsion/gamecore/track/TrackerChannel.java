package com.transsion.gamecore.track;

/**
 * Every method returns void, as the registry requires for observer interfaces.
 */
public interface TrackerChannel {

    void onChannelStart(String target);

    void onChannelResult(boolean success, int error);

}
