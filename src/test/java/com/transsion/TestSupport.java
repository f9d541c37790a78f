/*
 * Test helpers built on Robolectric shadows. Meta-data is written into the shadow PackageManager's
 * app info, where SecurityKeys and other meta-data readers look. Log helpers read ShadowLog, and
 * waitFor spins the main looper until work from background threads lands. startBackend makes fresh
 * AES and RSA keys, stores them as meta-data and starts a BackendServer with the AES key. connect
 * and disconnect fake network changes by calling each registered NetworkCallback directly.
 */
package com.transsion;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import com.transsion.backend.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGenerator;

/** What the tests share: the game's meta-data, the collectors' logs and waiting for other threads. */
public final class TestSupport {

    /** Adds a manifest meta-data value of the app, as a game's manifest would hold it. */
    public static void putMetaData(String key, String value) {
        // The mutable package info is the shadow's stored object, so changes made to it show up in
        // what the PackageManager reports afterwards.
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // An app with no meta-data has a null Bundle, so one is created before the first put.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        // Putting a key again replaces the earlier value.
        info.metaData.putString(key, value);
    }

    /** The messages logged under the tag, oldest first. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The first message under the tag that holds every part, or null. */
    public static String findLog(String tag, String... parts) {
        for (String message : logs(tag)) {
            boolean all = true;
            for (String part : parts) {
                // &= goes through every part; with no parts every message matches, so the first
                // one is returned.
                all &= message.contains(part);
            }
            if (all) {
                return message;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Uses a wall-clock deadline because work on other threads runs in real time, not in
        // looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Idling runs the callbacks that background threads posted to the main looper; without
            // it, a condition set from such a callback would never change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle drains whatever was posted as the condition became true; with a condition
        // that holds at once, this is the only idle, so waitFor(() -> true) drains the main looper
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the backend stand-in with fresh keys, gives the app the keys as a game's manifest
     * would, and points the GSLB setting of the backend host at the stand-in.
     */
    public static BackendServer startBackend() throws Exception {
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        // A 128-bit AES key; the same Base64 string goes to the app meta-data and to the server,
        // so both sides share one key.
        aes.init(128);
        String aesKey = Base64.getEncoder().encodeToString(aes.generateKey().getEncoded());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        // SecurityKeys.getSecretKey("order_sdk_01") looks up exactly this meta-data name.
        putMetaData("game_sdk_key_order_sdk_01", aesKey);
        // Only the public half reaches the app; the private key is not kept here.
        putMetaData("game_sdk_public_key", Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded()));
        BackendServer server = new BackendServer(aesKey);
        // System properties are JVM-wide, so this setting stays in place for later tests unless it
        // is cleared.
        System.setProperty("gslb.pay.host.example", server.start());
        return server;
    }

    /** Brings a network of the transport up, as the system reports it to registered callbacks. */
    public static Network connect(int netId, int transport, NetworkInfo info) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(netId);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Only the transport is set on the capabilities; every other field keeps its default.
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        // A null info skips addNetwork, so the manager knows the network's capabilities but has no
        // NetworkInfo for it.
        if (info != null) {
            shadowOf(manager).addNetwork(network, info);
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // Calls onAvailable directly on each callback registered now; callbacks registered
            // later miss this event.
            callback.onAvailable(network);
        }
        // Idles so that work the callbacks posted to the main thread has run before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return network;
    }

    /** Takes the network down, as the system reports it to registered callbacks. */
    public static void disconnect(Network network) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Private constructor, since the class holds only static helpers.
     */
    private TestSupport() {
    }
}
