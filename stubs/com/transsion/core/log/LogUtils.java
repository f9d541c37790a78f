// Stand-in for the maker's core library (not served here): only the members this SDK calls.
package com.transsion.core.log;

import android.util.Log;

public class LogUtils {
    public static void i(String message) {
        Log.i("LogUtils", message);
    }
}
