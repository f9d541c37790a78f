/*
 * Channel sync callbacks; a TrackerHelper proxy forwards each call to registered implementers.
 */
package com.transsion.gamecore.track;

public interface TrackerChannel {

    void onChannelStart(String channel);

    void onChannelResult(boolean success, int syncCount);

}
