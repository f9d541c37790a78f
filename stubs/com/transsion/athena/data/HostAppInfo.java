// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
package com.transsion.athena.data;

/** The tid of the app that hosts the SDK; 0 until the host app initialises Athena. */
public class HostAppInfo {
    private static volatile int hostAppId;

    public static int getHostAppId() {
        return hostAppId;
    }

    public static void setHostAppId(int id) {
        hostAppId = id;
    }
}
