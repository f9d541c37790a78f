/*
 * Names connectivity states for display. -1 stands for no network, the two transport codes reuse
 * ConnectivityManager's type constants, and any other code prints as UNKNOWN_ followed by the
 * number.
 */
package com.transsion.gamecore.netstate;

import android.net.ConnectivityManager;

public class NetState {

    public static final int TYPE_CELLULAR = ConnectivityManager.TYPE_MOBILE;
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    public static String getStateString(int state) {
        switch (state) {
            case -1:
                return "LOST";
            case TYPE_CELLULAR:
                return "TRANSPORT_CELLULAR";
            case TYPE_WIFI:
                return "TRANSPORT_WIFI";
            default:
                return "UNKNOWN_" + state;
        }
    }
}
