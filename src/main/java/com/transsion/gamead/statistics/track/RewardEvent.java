/*
 * Ad event for rewarded ads: target "reward", with the given source as value.
 */
package com.transsion.gamead.statistics.track;

public class RewardEvent extends AdEvent{

    public RewardEvent(String source) {
        super();
        params.putString("target", "reward");
        params.putString("value", source);
    }

}
