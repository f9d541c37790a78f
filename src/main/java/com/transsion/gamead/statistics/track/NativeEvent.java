/*
 * Ad event for native ads: target "native", with the given source as value.
 */
package com.transsion.gamead.statistics.track;

public class NativeEvent extends AdEvent{

    public NativeEvent(String source) {
        super();
        params.putString("target", "native");
        params.putString("value", source);
    }

}
