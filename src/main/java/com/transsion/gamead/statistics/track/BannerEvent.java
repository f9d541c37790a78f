/*
 * Ad event for banner ads: target "banner", with the given source as value.
 */
package com.transsion.gamead.statistics.track;

public class BannerEvent extends AdEvent{

    public BannerEvent(String source) {
        super();
        params.putString("target", "banner");
        params.putString("value", source);
    }

}
