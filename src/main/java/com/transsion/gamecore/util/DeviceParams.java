/*
 * Gathers device identifiers: a three-character mobile country code, the Android ID, the Google
 * advertising ID, and the MAC addresses of the wlan0 and p2p0 interfaces. The MCC comes from debug
 * overrides, then the SIM, then a system property. Each lookup reads the Application held by
 * GameCoreInitializer, so that must be set up before any call. androidId, gAId and the interface
 * scan print failures and return null instead of throwing.
 */
package com.transsion.gamecore.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.transsion.core.CoreUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.track.TrackerMcc;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceParams {

    /**
     * The tracker, when given, gets onMccReady before the lookup and onMccResult after it, with
     * true only when the result is non-blank.
     */
    public static String mcc(TrackerMcc trackerMcc, String debugMcc, String androidPlatformMcc) {
        if (trackerMcc != null) {
            trackerMcc.onMccReady();
        }

        String operator = null;
        // The overrides count only in debug mode. Whitespace-only values count as absent, and
        // debugMcc wins over androidPlatformMcc.
        if (GameCoreInitializer.get().debug) {
            int debugMccLength = debugMcc == null ? 0 : debugMcc.trim().length();
            int platformMccLength = androidPlatformMcc == null ? 0 : androidPlatformMcc.trim().length();
            if (debugMccLength > 0) {
                operator = debugMcc.trim();
            } else if (platformMccLength > 0) {
                operator = androidPlatformMcc.trim();
            }
        }
        // Falls back to the SIM operator code when no override applied, and then to the
        // "debug.game.operator" system property.
        if (operator == null || operator.length() == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) GameCoreInitializer
                .get().app.getSystemService(Context.TELEPHONY_SERVICE);
            operator = telephonyManager.getSimOperator();
        }

        if (TextUtils.isEmpty(operator)) {
            operator = SystemPropertiesProxy
                .get(CoreUtil.getContext(), "debug.game.operator", "");
        }

        // Keeps the first three characters, the MCC part of an MCC+MNC code. In debug mode with
        // debugMcc "  " and androidPlatformMcc " 62130 ", the trim gives "62130" and this gives
        // "621"; a shorter value such as "62" is returned unchanged.
        if (operator != null && operator.length() >= 3) {
            operator = operator.substring(0, 3);
        }

        if (trackerMcc != null) {
            trackerMcc.onMccResult(operator != null && operator.trim().length() > 0, operator);
        }
        return operator;
    }

    public static String androidId() {
        String androidId = null;
        ContentResolver cr = GameCoreInitializer.get().app.getContentResolver();
        try {
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return androidId;
    }

    public static String gAId() {
        Application ctx = GameCoreInitializer.get().app;
        try {
            // Only the three listed Play services and I/O exceptions are caught; any other
            // exception from this call reaches the caller.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            if (adInfo != null) {
                return adInfo.getId();
            }
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NetworkInterfaceInfo getWlanAndP2p0() {
        byte[] wlan0 = null;
        byte[] p2p0 = null;
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (networkInterfaces != null) {
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                byte[] mac = null;
                try {
                    mac = networkInterface.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }

                // Interfaces without a hardware address, such as loopback, are skipped; if a name
                // appears twice, the later MAC wins.
                if (mac == null) {
                    continue;
                }
                String name = networkInterface.getDisplayName();
                if ("wlan0".equals(name)) {
                    wlan0 = mac;
                    continue;
                }
                if ("p2p0".equals(name)) {
                    p2p0 = mac;
                }
            }
        }
        // The argument order is p2p0 first, then wlan0; either may be null when that interface was
        // not found.
        return new NetworkInterfaceInfo(
            MacUtils.toMacString(p2p0),
            MacUtils.toMacString(wlan0));
    }

}
