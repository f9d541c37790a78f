/*
 * Implements Tracker by sending events through AthenaAnalytics, OneID and AthenaCust, always under
 * the fixed ID 3622. initialize reads the channel from manifest meta-data and sets up
 * AthenaAnalytics, OneID and the account. Each track method sends its Bundle through a fresh
 * AthenaCust; GameAnalytics calls initialize right after constructing this tracker.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;
import com.transsion.analytics.AthenaAnalytics;
import com.transsion.sdk.oneid.OneID;

public class AthenaTracker implements Tracker {
    @Override
    public void initialize(Context context) {
        String channel = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from the "game_channel" manifest meta-data. It stays "" when the
            // package lookup fails or the app declares no such entry.
            if (applicationInfo.metaData != null) {
                channel = applicationInfo.metaData.getString("game_channel", channel);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The same channel string goes to init and, with (short) 0, to setAccount, so both receive
        // "" when no meta-data entry exists.
        AthenaAnalytics.init(context, channel, 3622, false, true);
        OneID.init(context, 3622);
        AthenaAnalytics.setAccount((short) 0, channel);
    }

    @Override
    public void trackCustomEvent(String appKey, String sessionId, String action, String param1, String param2) {
        Bundle bundle = new Bundle();
        bundle.putString("appkey", appKey);
        bundle.putString("session", sessionId);
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        bundle.putString("action", action);
        AthenaCust athenaCust = new AthenaCust("game_custom", 3622);
        athenaCust.a(bundle, null);
        athenaCust.a();
    }

    @Override
    public void trackTrigger(Bundle bundle) {
        AthenaCust athenaCust = new AthenaCust("game_sdk_trigger", 3622);
        athenaCust.a(bundle, null);
        athenaCust.a();
    }
}
