// Stand-in for the maker's core library (not served here): only the members this SDK calls.
package com.transsion.core.utils;

import android.content.pm.PackageManager;

import com.transsion.core.CoreUtil;

public class AppUtil {
    public static String getPkgName() {
        return CoreUtil.getContext().getPackageName();
    }

    public static int getVersionCode() {
        try {
            return CoreUtil.getContext().getPackageManager().getPackageInfo(getPkgName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
