/*
 * A @Keep bean of two public strings, whose names survive code shrinking unchanged.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;

/**
 * What a channel sync sends: the game's app key and its current channel.
 */
@Keep
public class ChannelSyncInfo {
    public String gameId;
    public String platform;
}
