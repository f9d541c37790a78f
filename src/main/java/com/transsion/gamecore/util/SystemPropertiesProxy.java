/*
 * Calls the hidden SystemProperties.get and getInt through reflection on every read and catches
 * every exception, so callers always get a value back.
 */
package com.transsion.gamecore.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads android.os.SystemProperties by reflection; any failure gives the default.
 */
public class SystemPropertiesProxy {

    public static String get(Context context, String key, String def) {
        try {
            // The class and method are looked up on each call; nothing is cached between reads.
            Class<?> sysPro = Class.forName("android.os.SystemProperties");
            Method getMethod = sysPro.getMethod("get", String.class, String.class);
            // The method is static, so invoke takes null as the receiver; an unset key returns
            // def.
            return (String) getMethod.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(Context context, String key, int def) {
        try {
            Class<?> sysPro = Class.forName("android.os.SystemProperties");
            Method getMethod = sysPro.getMethod("getInt", String.class, int.class);
            // The boxed Integer is unboxed to int; a value that is not a number yields def from
            // getInt itself.
            return (Integer) getMethod.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
