/*
 * Picks and caches the base URL for payment requests. getHost reads a per-package system property
 * through reflection and maps its value to a host. If that gives nothing, it tries the product id,
 * then the release domain from GslbSdk. The result is kept once it is non-null.
 */
package com.transsion.gamecore.httprequest;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gslb.GslbSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HostEnv {

    private static volatile String cachedHost;

    private static String resolveHostForEnv(String env) {
        // Only the names debug, test and release map to a host. Any other value, including null,
        // yields null, so the caller moves on to its next source.
        if ("debug".equals(env)) {
            return "https://pay-dev.host.example";
        }
        if ("test".equals(env)) {
            return "https://pay-test.host.example";
        }
        if ("release".equals(env)) {
            return GslbSdk.getDomain("https://pay.host.example", true);
        }
        return null;
    }

    public static String getHost() {
        if (cachedHost == null) {
            GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
            String packageName = gameCoreInitializer.app.getPackageName();
            // For example, package "com.a.b" gives the property key "debugcom.a.b.host".
            String envKey = "debug" + packageName + ".host";

            String env = null;
            try {
                Class<?> sysPro = Class.forName("android.os.SystemProperties");
                Method getMethod = sysPro.getMethod("get", String.class, String.class);
                Object value = getMethod.invoke(null, envKey, null);
                if (value instanceof String) {
                    env = (String) value;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                     InvocationTargetException e) {
                // Reflection failures are only printed; env stays null and resolution continues
                // with the product id.
                e.printStackTrace();
            }

            String result = resolveHostForEnv(env);
            if (result == null) {
                result = resolveHostForEnv(gameCoreInitializer.productId);
            }
            if (result == null) {
                result = GslbSdk.getDomain("https://pay.host.example", true);
            }

            cachedHost = result;
        }
        return cachedHost;
    }
}
