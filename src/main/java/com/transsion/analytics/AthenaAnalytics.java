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

import athena.sdk.core.util.AthenaLogger;
import com.transsion.athena.data.HostAppInfo;
import com.transsion.athena.data.TrackData;
import com.transsion.athenacust.AthenaCust;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The hub of Athena tracking: one instance per tid keeps the events tracked under it until they
 * are submitted to the Athena collector. init registers the SystemEventReceiver once and, for the
 * host app, records its tid in HostAppInfo, without which crash, ANR and exception tracking do
 * nothing.
 */
public class AthenaAnalytics {
    private static final Map<Long, AthenaAnalytics> instances = new HashMap<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static SystemEventReceiver receiver;
    private static String channel;
    private static String account;

    private final long tid;
    private final List<PendingEvent> pendingEvents = new ArrayList<>();

    private AthenaAnalytics(long tid) {
        this.tid = tid;
    }

    /**
     * @param debug   turns on Athena's debug logging
     * @param hostApp true for the app's own tracker, whose tid crash tracking reports under
     */
    public static synchronized void init(Context context, String channel, int tid, boolean debug, boolean hostApp) {
        AthenaAnalytics.channel = channel;
        AthenaLogger.setDebug(debug);
        if (hostApp) {
            HostAppInfo.setHostAppId(tid);
        }
        getInstance(tid);
        if (receiver == null) {
            receiver = new SystemEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.content.Intent.ACTION_SCREEN_ON);
            filter.addAction(android.content.Intent.ACTION_SCREEN_OFF);
            filter.addAction("com.transsion.athena.track_event");
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            Context app = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }
    }

    public static synchronized void setAccount(short type, String account) {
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

    public void trackEvent(String event, TrackData data, long tid) {
        synchronized (pendingEvents) {
            pendingEvents.add(new PendingEvent(event, data, tid));
        }
    }

    public static void submitAll() {
        List<AthenaAnalytics> all;
        synchronized (AthenaAnalytics.class) {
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
        handler.removeMessages(what, this);
        Message message = Message.obtain(handler, this::submit);
        message.what = what;
        message.obj = this;
        handler.sendMessageDelayed(message, delayMs);
    }

    /**
     * The app's virtual id: made once per install and kept.
     */
    public static String getAppVAID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("athena_analytics", Context.MODE_PRIVATE);
        String vaid = sp.getString("vaid", null);
        if (vaid == null) {
            vaid = UUID.randomUUID().toString();
            sp.edit().putString("vaid", vaid).apply();
        }
        return vaid;
    }

    private void submit() {
        List<PendingEvent> events;
        synchronized (pendingEvents) {
            events = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
        }
        for (PendingEvent event : events) {
            Bundle bundle = new Bundle();
            JSONObject params = event.data.getParams();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, String.valueOf(params.opt(key)));
            }
            if (channel != null) {
                bundle.putString("channel", channel);
            }
            if (account != null) {
                bundle.putString("account", account);
            }
            AthenaCust cust = new AthenaCust(event.name, (int) event.tid);
            cust.a(bundle, null);
            cust.a();
        }
    }

    private static class PendingEvent {
        final String name;
        final TrackData data;
        final long tid;

        PendingEvent(String name, TrackData data, long tid) {
            this.name = name;
            this.data = data;
            this.tid = tid;
        }
    }
}
