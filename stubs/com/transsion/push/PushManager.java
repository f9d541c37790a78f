// Stand-in for the push SDK (not served here): only the members this SDK calls.
// A push message reaches the receivers registered here as a local broadcast with the action
// ACTION_MESSAGE.
package com.transsion.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PushManager {
    public static final String ACTION_MESSAGE = "com.transsion.push.action.MESSAGE";

    private static final PushManager instance = new PushManager();

    private String appId;
    private String appKey;
    private boolean testMode;

    public static PushManager getInstance() {
        return instance;
    }

    /** Keeps the push app id and key and whether the test environment is used. */
    public void init(Context context, String appId, String appKey, boolean testMode) {
        this.appId = appId;
        this.appKey = appKey;
        this.testMode = testMode;
        Log.i("PushManager", "init appId=" + appId + " appKey=" + appKey + " test=" + testMode);
    }

    /** The receiver gets every push message from now on. */
    public void registerReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_MESSAGE));
    }
}
