/*
 * Static helpers. They read ad unit ids from AdInitializer, send analytics events as a Bundle,
 * find the default launcher, check whether a launcher shortcut is pinned, and report the installer
 * source.
 */
package com.transsion.gamead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.AppUtil;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.util.SystemPropertiesProxy;
import com.transsion.gamead.impl.floatad.AdCache;

import java.util.Iterator;

public final class GameSdkUtils {
    public static String getBannerAdUnitId() {
        return AdInitializer.get().bannerUnitId;
    }

    /**
     * Target and action are always put, even when null; result and value are added only when
     * non-empty.
     */
    public static void trackEvent(final String target, final String action, final String result, final String value) {
        final Bundle bundle = new Bundle();
        bundle.putString("target", target);
        bundle.putString("action", action);
        if (!TextUtils.isEmpty(result)) {
            bundle.putString("result", result);
        }
        if (!TextUtils.isEmpty(value)) {
            bundle.putString("value", value);
        }
        GameAnalytics.tracker(bundle);
    }

    /**
     * Resolves the HOME intent with MATCH_DEFAULT_ONLY, returning null when nothing resolves or
     * the match has no activityInfo.
     */
    public static String getDefaultLauncherPackage() {
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        final ResolveInfo resolveActivity = CoreUtil.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (null == resolveActivity) {
            return null;
        }
        if (resolveActivity.activityInfo == null) {
            return null;
        }
        return resolveActivity.activityInfo.packageName;
    }

    public static AdCache getFloatAdManager() {
        return AdCache.getInstance();
    }

    /**
     * On API 25 and above the shortcut is matched by id and title is ignored; below that it is
     * matched by title and shortcutId is ignored.
     */
    public static boolean isShortcutPinned(@NonNull final String shortcutId, final String title) {
        final Context context = CoreUtil.getContext();
        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 25) {
            // ShortcutManager exists from API 25, so this branch can cast the "shortcut" system
            // service.
            final Iterator<ShortcutInfo> iterator = ((ShortcutManager) context.getSystemService("shortcut")).getPinnedShortcuts().iterator();
            while (iterator.hasNext()) {
                if (shortcutId.equals(iterator.next().getId())) {
                    return true;
                }
            }
            return false;
        }
        // Older launchers expose their shortcuts through a favorites provider
        Cursor query = null;
        try {
            String defaultLauncherPackage = getDefaultLauncherPackage();
            if (TextUtils.isEmpty(defaultLauncherPackage)) {
                // Used only when no launcher package is found: below API 8, API 8 to 18, and API
                // 19 and above each get their own fallback authority.
                if (sdkInt < 8) {
                    defaultLauncherPackage = "com.android.launcher.settings";
                } else if (sdkInt < 19) {
                    defaultLauncherPackage = "com.android.launcher2.settings";
                } else {
                    defaultLauncherPackage = "com.android.launcher3.settings";
                }
            } else {
                // A launcher names its favorites provider after its package plus ".settings".
                defaultLauncherPackage += ".settings";
            }
            // Any row whose title column equals the given title counts as pinned.
            query = context.getContentResolver().query(Uri.parse("content://" + defaultLauncherPackage + "/favorites?notify=true"), new String[]{"title"}, "title=? ", new String[]{title}, null);
            if (query != null && query.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as a provider that is absent or not readable, reports not pinned.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the early true return, so the cursor is always closed
            // when one was returned.
            if (query != null) {
                if (!query.isClosed()) {
                    query.close();
                }
            }
        }
        return false;
    }

    public static int getInstallerSource() {
        // A set debug property wins: setting it to 5 makes this return 5, and only the default -1
        // falls through to the real check.
        final int debugInstaller = SystemPropertiesProxy.getInt(CoreUtil.getContext(), "debug.game.installer", -1);
        if (debugInstaller != -1) {
            return debugInstaller;
        }
        String installerPackageName = "";
        // Exceptions are swallowed and leave the empty string, and a null result is handled too,
        // since TextUtils.isEmpty treats null as empty.
        try {
            installerPackageName = CoreUtil.getContext().getPackageManager().getInstallerPackageName(AppUtil.getPkgName());
        } catch (Exception ex) {
        }
        if (!TextUtils.isEmpty(installerPackageName)) {
            LogUtils.i("install package is:" + installerPackageName);
            if (installerPackageName.equals("com.android.vending")) {
                return 3;
            }
        }
        // Any other installer, or none, gives 0.
        return 0;
    }

    public static String getInterstitialAdUnitId() {
        return AdInitializer.get().interstitialUnitId;
    }

    public static String getNativeAdUnitId() {
        return AdInitializer.get().nativeUnitId;
    }

    public static String getRewardAdUnitId() {
        return AdInitializer.get().rewardUnitId;
    }

    public static String getAppOpenAdUnitId() {
        return AdInitializer.get().appOpenUnitId;
    }

}
