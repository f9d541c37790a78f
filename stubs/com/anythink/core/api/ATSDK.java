// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

/**
 * Records the app id and key and logs the start under the tag "ATSDK". No network is contacted.
 */
public class ATSDK {
    private static volatile boolean networkLogDebug;
    private static volatile String appId;
    private static volatile String appKey;

    private ATSDK() {
    }

    /**
     * The flag is stored but never read here, unlike TopOn, where it turns on debug logs.
     */
    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /**
     * The stand-in has no mediation adapters to check, so this does nothing.
     */
    public static void integrationChecking(Context context) {
    }

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
        Log.i("ATSDK", "init appId = " + appId + ", appKey = " + appKey);
    }
}
