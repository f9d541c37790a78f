// Stand-in for the maker's core library (not served here): only the members this SDK calls.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.transsion.core.CoreUtil;

public class DeviceInfo {
    private static volatile String gaid = "";

    /** The advertising id that getGAIdInThread last read, "" before. */
    public static String getGAId() {
        return gaid;
    }

    /** Reads the advertising id from Play services on the calling thread, which must not be main. */
    public static String getGAIdInThread() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(CoreUtil.getContext());
            if (info != null && info.getId() != null) {
                gaid = info.getId();
            }
        } catch (Exception | Error ignore) {
        }
        return gaid;
    }

    public static String getSimOperator() {
        TelephonyManager manager = (TelephonyManager) CoreUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getSimOperator();
    }
}
