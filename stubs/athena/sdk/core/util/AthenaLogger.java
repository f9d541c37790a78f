// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package athena.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AthenaLogger {
    public static final Logger logger = new Logger();
    public static volatile boolean screenOn = true;
    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AthenaLogger.debug = debug;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** A mobile code as the digits it is written with. */
    public static String toDigits(int value) {
        return String.valueOf(value);
    }

    public static class Logger {
        public void log(String message) {
            Log.d("Athena", message);
        }

        public void info(String message) {
            Log.i("Athena", message);
        }

        public void warn(String message) {
            Log.w("Athena", message);
        }

        public void error(String message) {
            Log.e("Athena", message);
        }
    }
}
