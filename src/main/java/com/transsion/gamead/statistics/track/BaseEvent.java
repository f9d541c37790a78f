/*
 * Base for every tracking event: it fills a Bundle with the session start, ad SDK version and app
 * key, and send hands that Bundle to the analytics tracker.
 */
package com.transsion.gamead.statistics.track;

import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdVersionUtil;
import com.transsion.gamecore.GameCoreInitializer;

public class BaseEvent {
    /**
     * Set once at class load, so every event in the process shares one session value.
     */
    static long sessionStart = System.currentTimeMillis();
    static String adVersion = "";
    static String appKey = "";
    protected Bundle params;

    public BaseEvent() {
        params = new Bundle();
        params.putLong("session", sessionStart);
        if (TextUtils.isEmpty(adVersion)) {
            adVersion = AdVersionUtil.getAdVersion(CoreUtil.getContext());
        }
        params.putString("ad_ver", adVersion);

        // Both values are cached in statics and looked up again while empty; reading the app key
        // needs GameCoreInitializer.get(), which throws before init.
        if (TextUtils.isEmpty(appKey)) {
            appKey = GameCoreInitializer.get().appKey;
        }
        params.putString("app_key", appKey);
    }

    public void send() {
        GameAnalytics.tracker(params);
    }
}
