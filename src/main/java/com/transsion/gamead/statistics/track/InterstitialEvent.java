/*
 * Ad event for interstitial ads: target "interstitial", with the given source as value.
 */
package com.transsion.gamead.statistics.track;

public class InterstitialEvent extends AdEvent{

    public InterstitialEvent(String source) {
        super();
        params.putString("target", "interstitial");
        params.putString("value", source);
    }

}
