/*
 * Fans game events out to whichever trackers are present at run time. init builds the singleton:
 * it probes for the AthenaAnalytics and FirebaseAnalytics classes, creates and initializes a
 * tracker for each one found, and starts a GateWayExecutor task that reads the app key from an
 * asset file. Trackers and availability flags are static and shared with FirebaseTracker, while
 * appKey, sessionId and the latch belong to the instance. Custom events block on the latch until
 * the key is read, while trigger bundles are forwarded at once.
 */
package com.transsion.game.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAnalytics {
    private static volatile GameAnalytics instance;

    Context context;
    /**
     * A random UUID made once per instance, so every event shares it until init runs again.
     */
    String sessionId;
    String appKey;
    /**
     * Opened once the background task of init has set appKey; custom events wait for it.
     */
    final CountDownLatch appKeyRead = new CountDownLatch(1);
    /**
     * Set only by the constructor when the class is found; FirebaseTracker reads athenaAvailable
     * to decide whether to attach the OneID value.
     */
    static boolean athenaAvailable;
    static boolean firebaseAvailable;

    static Tracker athenaTracker;
    static Tracker firebaseTracker;

    private GameAnalytics(final Builder builder) {
        context = builder.context;
        sessionId = UUID.randomUUID().toString();

        // Class.forName throws when the library is absent; catching Throwable leaves the flag
        // false and skips that tracker.
        try {
            Class.forName("com.transsion.analytics.AthenaAnalytics");
            athenaAvailable = true;
        } catch (Throwable ignore) {

        }

        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            firebaseAvailable = true;
        } catch (Throwable ignore) {

        }

        if (athenaAvailable) {
            athenaTracker = new AthenaTracker();
            athenaTracker.initialize(builder.context);
        }
        if (firebaseAvailable) {
            firebaseTracker = new FirebaseTracker();
            firebaseTracker.initialize(builder.context);
        }

        // The same testMode flag also picks which config object the key is read from below.
        if (!builder.testMode) {
            Log.e("GameSDK", "GameAnalytics is online mode. package name is " + context.getPackageName());
        }

        // get app key
        GateWayExecutor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    // Expects "test" and "online" objects, each with an "appkey" string, e.g.
                    // {"online":{"appkey":"k"}} gives "k" in online mode.
                    inputStream = context.getAssets().open("game_sdk_config.json");
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();

                    String jsonStr = new String(buffer);
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    if (builder.testMode) {
                        JSONObject testObject = jsonObject.getJSONObject("test");
                        appKey = testObject.getString("appkey");
                    } else {
                        JSONObject onlineObject = jsonObject.getJSONObject("online");
                        appKey = onlineObject.getString("appkey");
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (TextUtils.isEmpty(appKey)) {
                    appKey = "NA";
                    Log.e("GameSDK", "appKey is empty!");
                }
                // Reached after IO and JSON errors too, since those are caught, so waiting custom
                // events are released whether or not a real key was read.
                appKeyRead.countDown();
            }
        });
    }

    public static GameAnalytics getInstance() {
        if (instance == null) {
            throw new NullPointerException("You should invoke the init method first!");
        }
        return instance;
    }

    public static void init(Builder builder) {
        // Replaces any earlier instance and rebuilds the static trackers; it returns before the
        // app key is loaded.
        instance = new GameAnalytics(builder);
    }

    /**
     * Sends the event to every tracker present, once init has read the app key. getInstance
     * throws if init has not run.
     */
    public static void tracker(String action, String param1, String param2) {
        try {
            if (instance != null) {
                // Before init, instance is null and no wait happens, but both trackers are still
                // null too, so nothing is sent.
                instance.appKeyRead.await();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on without waiting, so appKey may still be null
            // for this event.
            Thread.currentThread().interrupt();
        }
        if (athenaTracker != null) {
            athenaTracker.trackCustomEvent(getInstance().appKey, getInstance().sessionId, action, param1, param2);
        }

        if (firebaseTracker != null) {
            firebaseTracker.trackCustomEvent(getInstance().appKey, getInstance().sessionId, action, param1, param2);
        }
    }

    public static void tracker(Bundle bundle) {
        // Does not wait for the app key; the same Bundle goes to the Athena tracker first, then
        // Firebase.
        if (athenaTracker != null) {
            athenaTracker.trackTrigger(bundle);
        }

        if (firebaseTracker != null) {
            firebaseTracker.trackTrigger(bundle);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to false, which selects the "online" config object and the online-mode log.
         */
        private boolean testMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }
    }
}
