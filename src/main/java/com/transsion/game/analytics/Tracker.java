/*
 * An analytics backend's contract: it is set up with a context, then fed custom events with two
 * parameters and trigger bundles.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * One analytics backend that GameAnalytics forwards its events to.
 */
public interface Tracker {
    void initialize(Context context);

    void trackCustomEvent(String appKey, String sessionId, String action, String param1, String param2);

    void trackTrigger(Bundle bundle);
}
