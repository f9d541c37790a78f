/*
 * Reads one string from the app's own manifest meta-data.
 */
package com.transsion.gamead;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AdVersionUtil {
    /**
     * The app's meta-data "game_ad_version"; null when it is not set.
     */
    public static String getAdVersion(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the app declares no meta-data; getString also gives null for a
            // missing key or a non-string value.
            return appInfo.metaData == null ? null : appInfo.metaData.getString("game_ad_version");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
