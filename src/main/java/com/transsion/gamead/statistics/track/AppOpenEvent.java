/*
 * Ad event for app-open ads: target "appOpen", with the given source as value.
 */
package com.transsion.gamead.statistics.track;

public class AppOpenEvent extends AdEvent{

    public AppOpenEvent(String source) {
        super();
        params.putString("target", "appOpen");
        params.putString("value", source);
    }

}
