/*
 * Joins hasAd and listSize with a comma once, at construction: (false, 0) gives "false,0".
 */
package com.transsion.gamead.statistics;

/**
 * What a float-ad list reply held, as the "value" of its request event, e.g. "true,12".
 */
public class AdStatResult {
    public final String value;

    public AdStatResult(boolean hasAd, int listSize) {
        this.value = hasAd + "," + listSize;
    }
}
