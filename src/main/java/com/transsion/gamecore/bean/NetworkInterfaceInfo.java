/*
 * An immutable pair of interface names, one for p2p0 and one for wlan0, set once in the
 * constructor; toString labels them p2p0 and wlan0.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

public class NetworkInterfaceInfo {
    public final String p2p0Name;
    public final String wlan0Name;

    public NetworkInterfaceInfo(String p2p0Name, String wlan0Name) {
        this.p2p0Name = p2p0Name;
        this.wlan0Name = wlan0Name;
    }

    @Override
    @NonNull
    public String toString() {
        return "NetworkInterfaceInfo{" +
                "p2p0='" + p2p0Name + '\'' +
                ", wlan0='" + wlan0Name + '\'' +
                '}';
    }
}
