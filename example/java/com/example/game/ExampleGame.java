/*
 * Before any SDK init, starts a local BackendServer with fixed replies for the channel, sign,
 * ad-config and float-list paths. It also serves a generated PNG for the float ad and sets a
 * system property to the server's address. Only then do GameAnalytics, CrashMonitor and
 * AdInitializer start, and the server sits in a static field so that PlayGame can stop it.
 */
package com.example.game;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.transsion.analytics.CrashMonitor;
import com.transsion.backend.BackendServer;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamead.AdInitializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The example game: it starts the backend stand-in on a loopback port, points the GSLB setting at
 * it, then starts the SDK as a game does.
 */
public class ExampleGame extends Application {
    static BackendServer backend;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            startBackend();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // A failed start aborts application creation, so the SDK never starts without its
            // backend.
            throw new IllegalStateException(e);
        }
        GameAnalytics.init(new GameAnalytics.Builder(this));
        CrashMonitor.init(this);
        AdInitializer.init(new AdInitializer.Builder(this));
    }

    private void startBackend() throws IOException, PackageManager.NameNotFoundException {
        // Read from the app's own manifest meta-data; metaData must be present or this line
        // throws.
        String key = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("game_sdk_key_order_sdk_01");
        backend = new BackendServer(key);
        String address = backend.start();
        backend.answer("/game/channel/sync", request -> "\"aha\"");
        backend.answer("/game/sign/upload", request -> "ok");
        backend.answer("/game/ad/config", request -> "{\"adSource\":{\"useAdSource\":2},\"privacySwitch\":1,\"sourceType\":2}");
        Bitmap image = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(255, 140, 0));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        backend.serveFile("/float/1.png", png.toByteArray());
        // Replies with one entry only when the request text contains "offset":1; any other request
        // gets an empty list while total stays 1. The entry's imageUrl points back at /float/1.png
        // on this same server.
        backend.answer("/game/ad/float/list", request -> request.contains("\"offset\":1")
                ? "{\"status\":1,\"total\":1,\"list\":[{\"id\":\"1\",\"adType\":1,\"downUrl\":\"https://example.com/play\","
                + "\"imageUrl\":\"" + address + "/float/1.png\",\"packageName\":\"com.example.other\"}]}"
                : "{\"status\":1,\"total\":1,\"list\":[]}");
        System.setProperty("gslb.pay.host.example", address);
        ExampleActivity.print("backend stand-in on " + address);
    }
}
