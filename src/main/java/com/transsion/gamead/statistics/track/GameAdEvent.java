/*
 * Builds SDK-level events with target "gamead", recording initialization or the result of an ad
 * source request.
 */
package com.transsion.gamead.statistics.track;

import android.text.TextUtils;

public class GameAdEvent extends BaseEvent{

    public GameAdEvent() {
        super();
        params.putString("target", "gamead");
    }

    public GameAdEvent markSourceRequest(String result, String name) {
        params.putString("action", "source_request");
        params.putString("result", result);
        // This class does not inherit a source, so a null or empty name leaves "source" out of the
        // event.
        if (!TextUtils.isEmpty(name)) {
            params.putString("source", name);
        }
        return this;
    }

    public GameAdEvent markInit() {
        params.putString("action", "init");
        return this;
    }
}
