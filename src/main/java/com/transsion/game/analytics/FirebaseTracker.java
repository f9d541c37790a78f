/*
 * Implements Tracker on FirebaseAnalytics, logging "game_custom" and "game_sdk_trigger" events
 * with the same keys as AthenaTracker. When GameAnalytics has detected the AthenaAnalytics
 * classes, each event also carries the OneID value for ID 3622 under "oneId". initialize must run
 * first, because both track methods use the field it sets.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.sdk.oneid.OneID;

public class FirebaseTracker implements Tracker{
    FirebaseAnalytics firebaseAnalytics;

    @Override
    public void initialize(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void trackCustomEvent(String appKey, String sessionId, String action, String param1, String param2) {
        Bundle bundle = new Bundle();
        bundle.putString("appkey", appKey);
        bundle.putString("session", sessionId);
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        bundle.putString("action", action);

        if (GameAnalytics.athenaAvailable) {
            try {
                // A failure to get the ID is logged and the event is still sent, just without
                // "oneId".
                String oneId = OneID.instance().getId(3622);
                bundle.putString("oneId", oneId);
            } catch (Throwable ignore) {
                Log.e("GameSDK", "can not get one ID!");
                ignore.printStackTrace();
            }
        }

        firebaseAnalytics.logEvent("game_custom", bundle);
    }

    @Override
    public void trackTrigger(Bundle bundle) {
        // Adds "oneId" to a copy, so the caller's Bundle, which GameAnalytics also passes to the
        // other tracker, stays unchanged.
        Bundle temp = new Bundle(bundle);

        if (GameAnalytics.athenaAvailable) {
            try {
                String oneId = OneID.instance().getId(3622);
                temp.putString("oneId", oneId);
            } catch (Throwable ignore) {
                Log.e("GameSDK", "can not get one ID!");
                ignore.printStackTrace();
            }
        }

        firebaseAnalytics.logEvent("game_sdk_trigger", temp);
    }

}
