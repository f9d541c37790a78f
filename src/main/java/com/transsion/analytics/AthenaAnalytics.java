/*
 * Appends tracked events as JSON lines to one file per tid, later replays those lines to
 * AthenaCust with channel and account added, and then deletes the file. init must come first,
 * since it sets the context that every file path is built from. getInstance and the static methods
 * lock the class, while trackEvent and submit lock the instance, so an append never falls between
 * a submit's read and its delete. Submits run directly through submitAll or later on the main
 * thread through scheduleSubmit.
 */
package com.transsion.analytics;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import athena.sdk.core.util.AthenaLogger;
import com.transsion.athena.data.HostAppInfo;
import com.transsion.athena.data.TrackData;
import com.transsion.athenacust.AthenaCust;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The hub of Athena tracking: one instance per tid keeps the events tracked under it, a line each
 * in a file under the app's files folder so that they outlive the process, until they are
 * submitted to the Athena collector. init registers the SystemEventReceiver once and, for the
 * host app, records its tid in HostAppInfo, without which crash, ANR and exception tracking do
 * nothing.
 */
public class AthenaAnalytics {
    /**
     * One instance per tid, made on first request and never removed.
     */
    private static final Map<Long, AthenaAnalytics> instances = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final String STORE = "athena_events";
    private static Context context;
    private static SystemEventReceiver receiver;
    private static String channel;
    private static String account;

    private final long tid;

    private AthenaAnalytics(long tid) {
        this.tid = tid;
    }

    /**
     * @param debug   turns on Athena's debug logging
     * @param hostApp true for the app's own tracker, whose tid crash tracking reports under
     */
    public static synchronized void init(Context context, String channel, int tid, boolean debug, boolean hostApp) {
        // Each init replaces channel and context for every tid, not only this one.
        AthenaAnalytics.channel = channel;
        AthenaAnalytics.context = context.getApplicationContext();
        // Made here because appending to a file in a missing folder throws, which would make every
        // trackEvent log and drop its event.
        folder().mkdirs();
        AthenaLogger.setDebug(debug);
        if (hostApp) {
            HostAppInfo.setHostAppId(tid);
        }
        // Made now so that submitAll reaches this tid even before any event is tracked.
        getInstance(tid);
        // Registered once per process, on the application context; later inits reuse the same
        // receiver.
        if (receiver == null) {
            receiver = new SystemEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.content.Intent.ACTION_SCREEN_ON);
            filter.addAction(android.content.Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.transsion.athena.track_event");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            Context app = context.getApplicationContext();
            // The flag-taking overload exists from TIRAMISU on; earlier releases only have the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }
    }

    public static synchronized void setAccount(short type, String account) {
        // Added at send time, so events tracked before this call are also sent with the new
        // account.
        AthenaAnalytics.account = account;
    }

    public static synchronized AthenaAnalytics getInstance(long tid) {
        AthenaAnalytics instance = instances.get(tid);
        if (instance == null) {
            instance = new AthenaAnalytics(tid);
            instances.put(tid, instance);
        }
        return instance;
    }

    public void trackEvent(long tid, String event) {
        trackEvent(event, new TrackData(), tid);
    }

    /**
     * The file is this instance's, but the line keeps the tid passed in, and send uses the line's
     * tid. An IOException or JSONException is logged and the event is dropped.
     */
    public synchronized void trackEvent(String event, TrackData data, long tid) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(store(), true), StandardCharsets.UTF_8)) {
            // each event starts a line, so that one left half written by an ended process stands alone
            out.write("\n" + new JSONObject().put("tid", tid).put("name", event).put("params", data.getParams()));
        } catch (IOException | JSONException e) {
            AthenaLogger.logger.error("trackEvent " + event + " " + Log.getStackTraceString(e));
        }
    }

    /** Submits the events of every tid, those kept by an earlier process included. */
    public static void submitAll() {
        List<AthenaAnalytics> all;
        synchronized (AthenaAnalytics.class) {
            // Each file name is a tid, as store() names them, so files left by an earlier process
            // get instances here; a missing folder lists as null and adds none.
            String[] kept = folder().list();
            for (int i = 0; kept != null && i < kept.length; i++) {
                getInstance(Long.parseLong(kept[i]));
            }
            // Copied under the class lock and submitted after it is released; each submit then
            // takes only its own instance's lock.
            all = new ArrayList<>(instances.values());
        }
        for (AthenaAnalytics instance : all) {
            instance.submit();
        }
    }

    /**
     * Submits this instance's events after the delay; a later schedule with the same what replaces
     * an earlier one that has not run.
     */
    public void scheduleSubmit(int what, long delayMs) {
        // Matches both what and obj, so only this instance's pending submit with that what is
        // dropped. Example: scheduleSubmit(1, 5000) then scheduleSubmit(1, 1000) right after gives
        // a single submit about 1 s later.
        handler.removeMessages(what, this);
        // The callback is submit, so it runs on the main thread when due; obj only serves as the
        // key for removal.
        Message message = Message.obtain(handler, this::submit);
        message.what = what;
        message.obj = this;
        handler.sendMessageDelayed(message, delayMs);
    }

    /**
     * The app's virtual id: made once per install and kept.
     */
    public static String getAppVAID(Context context) {
        // Kept in the athena_analytics preferences, written with apply; clearing app data makes a
        // new id.
        SharedPreferences sp = context.getSharedPreferences("athena_analytics", Context.MODE_PRIVATE);
        String vaid = sp.getString("vaid", null);
        if (vaid == null) {
            vaid = UUID.randomUUID().toString();
            sp.edit().putString("vaid", vaid).apply();
        }
        return vaid;
    }

    private static File folder() {
        return new File(context.getFilesDir(), STORE);
    }

    private File store() {
        return new File(folder(), String.valueOf(tid));
    }

    /** Sends the kept events in the order they were tracked, then removes them. */
    private synchronized void submit() {
        File store = store();
        if (!store.exists()) {
            return;
        }
        // The file opens with a blank line from the first event's leading newline, which send
        // skips. Example: two events read as "", A, B, and only A and B are sent.
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(new FileInputStream(store), StandardCharsets.UTF_8))) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                send(line);
            }
        } catch (IOException e) {
            // On a read error the file stays, so its events wait for the next submit.
            AthenaLogger.logger.error("submit " + Log.getStackTraceString(e));
            return;
        }
        // Deleted only after every line was read; the instance lock keeps trackEvent from
        // appending in between, so no event is lost to the delete.
        store.delete();
    }

    private static void send(String line) {
        JSONObject event;
        try {
            event = new JSONObject(line);
        } catch (JSONException e) {
            // a blank line, or one that a process ended while writing
            return;
        }
        Bundle bundle = new Bundle();
        JSONObject params = event.optJSONObject("params");
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is sent as its string form, e.g. 3 becomes "3".
            bundle.putString(key, String.valueOf(params.opt(key)));
        }
        // Put after the params, so they replace params of the same name.
        if (channel != null) {
            bundle.putString("channel", channel);
        }
        if (account != null) {
            bundle.putString("account", account);
        }
        AthenaCust cust = new AthenaCust(event.optString("name"), event.optInt("tid"));
        cust.a(bundle, null);
        cust.a();
    }
}
