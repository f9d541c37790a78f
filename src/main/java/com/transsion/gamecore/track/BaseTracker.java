/*
 * Builds one analytics Bundle per tracker instance, prefilled with process-wide session, SDK
 * version and app key fields, then lets callers set target, action and result before report hands
 * it to GameAnalytics.
 */
package com.transsion.gamecore.track;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;

public class BaseTracker {

    /**
     * Set once when the class loads, so every tracker in the process shares the same session
     * value.
     */
    static long sessionStart = System.currentTimeMillis();
    static String adVersion = "";
    static String payVersion = "";
    /**
     * Cached from GameCoreInitializer once it is non-empty; while it stays empty each constructor
     * reads it again.
     */
    static String appKey = "";

    public Bundle params;

    public BaseTracker() {
        params = new Bundle();
        params.putLong("session", sessionStart);
        // Must run before the puts below, which copy the static version strings at construction
        // time; later loads don't change Bundles already built.
        loadVersions();
        params.putString("ad_ver", adVersion);
        params.putString("pay_ver", payVersion);
        if (TextUtils.isEmpty(appKey)) {
            appKey = GameCoreInitializer.get().appKey;
        }
        params.putString("app_key", appKey);
    }

    private static void loadVersions() {
        // Loads run only while both versions are empty. Absent meta-data keys leave them empty, so
        // the lookup repeats on each construction.
        if (!TextUtils.isEmpty(adVersion) || !TextUtils.isEmpty(payVersion)) {
            return;
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = CoreUtil.getContext().getPackageManager()
                    .getApplicationInfo(CoreUtil.getContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                adVersion = appInfo.metaData.getString("game_ad_version", "");
                payVersion = appInfo.metaData.getString("game_pay_version", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves both versions empty, so the next construction retries.
            e.printStackTrace();
        }
    }

    public BaseTracker setTarget(String target) {
        params.putString("target", target);
        return this;
    }

    public BaseTracker setAction(String action) {
        params.putString("action", action);
        return this;
    }

    public BaseTracker setResult(String result) {
        params.putString("result", result);
        return this;
    }

    public void report() {
        GameAnalytics.tracker(params);
    }

}
