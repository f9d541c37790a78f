// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package com.transsion.sdk.oneid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** One id per app and tid, made on first use and kept. */
public class OneID {
    private static OneID instance;
    private final SharedPreferences preferences;

    private OneID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("oneid", Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context, int tid) {
        if (instance == null) {
            instance = new OneID(context);
        }
    }

    /** Throws IllegalStateException before init. */
    public static synchronized OneID instance() {
        if (instance == null) {
            throw new IllegalStateException("OneID is not initialised");
        }
        return instance;
    }

    public synchronized String getId(int tid) {
        String key = "id_" + tid;
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }
}
