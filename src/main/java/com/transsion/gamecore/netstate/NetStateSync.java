/*
 * Tracks the device's current network in a process-wide singleton that registers itself with the
 * system on first access. On API 23 and up, a NetworkCallback keeps a list of live cellular and
 * Wi-Fi networks and builds state from them. On older versions, a connectivity broadcast re-reads
 * the active network. Every update goes through setNetInfo, which stores a snapshot of transport,
 * subtype and generation name and posts the transport to a LiveData only when the transport
 * changes. DNS server addresses from link property changes are kept in a list guarded by its own
 * monitor.
 */
package com.transsion.gamecore.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.transsion.core.CoreUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class NetStateSync {

    /**
     * Lazy holder: the instance is created, and its listeners registered, on the first touch of
     * INSTANCE, and class initialization makes this happen once.
     */
    private static class SingletonHolder {
        private static final NetStateSync INSTANCE = new NetStateSync();
    }

    private final MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();
    /**
     * Starts in the lost state, so readers see -1 and "Lost" before any callback arrives.
     */
    private final AtomicReference<NetInfo> currentNetInfo = new AtomicReference<>(new NetInfo(-1, 0, "Lost"));
    private final List<String> dnsServerIps = new ArrayList<>();

    public static List<String> getDnsServerIps() {
        NetStateSync self = NetStateSync.SingletonHolder.INSTANCE;
        // Returns a copy taken under the list's lock, so callers can iterate while callbacks
        // rewrite the list.
        synchronized (self.dnsServerIps) {
            return new ArrayList<>(self.dnsServerIps);
        }
    }

    public static String getNetGeneralName() {
        return NetStateSync.SingletonHolder.INSTANCE.currentNetInfo.get().generalName;
    }

    public static int getNetState() {
        return NetStateSync.SingletonHolder.INSTANCE.currentNetInfo.get().transport;
    }

    public static LiveData<Integer> getNetStateLiveData() {
        return NetStateSync.SingletonHolder.INSTANCE.stateLiveData;
    }

    public static void init() {
        // touching the holder creates the singleton and registers the listeners
        NetStateSync self = NetStateSync.SingletonHolder.INSTANCE;
    }

    private NetStateSync() {

        // postValue delivers on the main thread later, so observers may receive the initial -1
        // after the constructor has returned.
        stateLiveData.postValue(-1);
        registerListeners();
    }

    private void registerListeners() {

        Context context = CoreUtil.getContext();
        // On API 23 and up no initial state is set here; the state stays lost until the callback
        // reports an available network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            NetworkCallbackImpl callback = new NetworkCallbackImpl();
            connectivityManager.registerNetworkCallback(request, callback);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The pre-23 path reads the active network once at registration, then again on each
            // connectivity broadcast.
            setNetInfo(buildNetInfo(connectivityManager, null, null));
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
            context.registerReceiver(connectivityReceiver, filter);
        }
    }

    static void updateFromSystem(NetStateSync self, Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        self.setNetInfo(buildNetInfo(connectivityManager, null, null));
    }

    private void setNetInfo(NetInfo netInfo) {
        NetInfo old = currentNetInfo.get();
        if (Objects.equals(old, netInfo)) {
            return;
        }
        // While Wi-Fi is current, a report of another live transport is ignored, so a cellular
        // network coming up alongside Wi-Fi does not replace it. Only a lost report (-1) or
        // another Wi-Fi report gets through. For example, old Wi-Fi with new cellular returns here
        // with nothing changed.
        if (old != null && old.transport == NetState.TYPE_WIFI && netInfo.transport != -1 && netInfo.transport != NetState.TYPE_WIFI) {
            return;
        }
        currentNetInfo.set(netInfo);
        // A change in subtype or name alone, such as cellular 3G to 4G, updates the snapshot but
        // posts nothing, because observers receive only the transport.
        if (old != null && old.transport == netInfo.transport) {
            return;
        }
        stateLiveData.postValue(netInfo.transport);
    }

    /**
     * Builds a snapshot from the given network on API 23 and up, or from the active network on
     * older versions. On the newer path a null network yields the lost state, which is how the
     * callbacks express having no network. Capabilities are fetched when they are not passed in.
     */
    private static NetInfo buildNetInfo(ConnectivityManager connectivityManager, Network network, NetworkCapabilities networkCapabilities) {
        String subName = null;
        int transport = -1;
        int subType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (network != null) {
                if (networkCapabilities == null) {
                    networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                }
                if (networkCapabilities != null) {
                    // Wi-Fi is tested first, so a network carrying both transports counts as
                    // Wi-Fi.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        transport = NetState.TYPE_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        transport = NetState.TYPE_CELLULAR;
                        // Subtype and subtype name are read only for cellular, where they feed the
                        // generation lookup.
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                        if (networkInfo != null) {
                            subType = networkInfo.getSubtype();
                            subName = networkInfo.getSubtypeName();
                        }
                    } else {
                        // any other transport
                        transport = 7;
                    }
                }
            }
            return new NetInfo(transport, subType, buildGeneralName(transport, subType, subName));
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // An active network that is not available counts as lost.
            if (info == null || !info.isAvailable()) {
                transport = -1;
            } else {
                int type = info.getType();
                subType = info.getSubtype();
                subName = info.getSubtypeName();
                if (type == NetState.TYPE_CELLULAR) {
                    transport = NetState.TYPE_CELLULAR;
                } else {
                    if (type == NetState.TYPE_WIFI) {
                        transport = NetState.TYPE_WIFI;
                    } else {
                        // any other transport
                        transport = 7;
                    }
                }
            }

            return new NetInfo(transport, subType, buildGeneralName(transport, subType, subName));
        }
    }

    private static String buildGeneralName(int transport, int subType, String subName) {
        if (transport == -1) {
            return "Lost";
        } else if (transport == NetState.TYPE_WIFI) {
            return "Wifi";
        } else if (transport == NetState.TYPE_CELLULAR) {
            String g = null;
            // Maps telephony subtypes to a generation label. Subtypes not listed here, including
            // any newer than LTE, fall through to the name check below.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    g = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    g = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    g = "4G";
                    break;
                default:
                    break;
            }
            if (g == null) {
                // Subtype names are checked only when the numeric subtype matched none of the
                // cases. For example, subtype 0 with the name "WCDMA" yields 3G.
                if ("WCDMA".equalsIgnoreCase(subName)
                        || "CDMA2000".equalsIgnoreCase(subName)) {
                    g = "3G";
                }
            }
            // Cellular with no match is labelled "Unknown", which differs from "Others" for
            // non-cellular transports.
            return g == null ? "Unknown" : g;
        } else {
            return "Others";
        }
    }

    /**
     * Immutable snapshot. equals and hashCode cover all three fields, so setNetInfo treats any
     * difference in subtype or name as a change.
     */
    private static class NetInfo {

        private final int transport;
        private final int subType;
        private final String generalName;

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || NetInfo.class != o.getClass()) return false;
            NetInfo netInfo = (NetInfo) o;
            if (transport != netInfo.transport) return false;
            if (subType != netInfo.subType) return false;
            return Objects.equals(generalName, netInfo.generalName);
        }

        @Override
        public int hashCode() {
            int result = transport;
            result = 31 * result + subType;
            result = 31 * result + (generalName != null ? generalName.hashCode() : 0);
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return "NetInfo{" +
                    "transport=" + transport +
                    ", subType=" + subType +
                    ", generalName='" + generalName + '\'' +
                    '}';
        }

        private NetInfo(int transport, int subType, String generalName) {
            this.transport = transport;
            this.subType = subType;
            this.generalName = generalName;
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        /**
         * Shared by onLosing and onLost. A network not in the list, because it was already removed
         * or never reported available, is ignored, so the two callbacks for one network act only
         * once.
         */
        private void onNetworkRemoved(Network net) {
            if (!activeNetworks.remove(net)) {
                return;
            }

            if (activeNetworks.isEmpty()) {
                setNetInfo(buildNetInfo(connectivityManager, null, null));
            } else {
                // The earliest network still listed becomes the new source of state.
                NetInfo fallback = buildNetInfo(connectivityManager, activeNetworks.get(0), null);
                // The Wi-Fi rule in setNetInfo would keep a Wi-Fi that is gone, so the state is
                // cleared before another network takes over from it.
                if (currentNetInfo.get().transport == NetState.TYPE_WIFI && fallback.transport != NetState.TYPE_WIFI) {
                    // Setting the lost state directly, without posting, lets the following
                    // setNetInfo pass the Wi-Fi rule. setNetInfo then posts the fallback transport
                    // because it differs from -1.
                    currentNetInfo.set(buildNetInfo(connectivityManager, null, null));
                }
                setNetInfo(fallback);
            }
        }

        /**
         * Networks reported available and not yet removed, kept in arrival order.
         */
        private final ArrayList<android.net.Network> activeNetworks = new ArrayList<>();
        private final ConnectivityManager connectivityManager;

        NetworkCallbackImpl() {
            connectivityManager = (ConnectivityManager) CoreUtil.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void onAvailable(Network network) {
            if (!activeNetworks.contains(network)) {
                int size = activeNetworks.size();
                activeNetworks.add(network);
                // Only the first network sets state. Later ones wait in the list and take effect
                // through onCapabilitiesChanged or when an earlier network goes away.
                if (size <= 0) {
                    setNetInfo(buildNetInfo(connectivityManager, network, null));
                }
            }
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            onNetworkRemoved(network);
        }

        @Override
        public void onLost(Network network) {
            onNetworkRemoved(network);
        }

        @Override
        public void onUnavailable() {
            // No matching network was found; a null network yields the lost state.
            setNetInfo(buildNetInfo(connectivityManager, null, null));
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            // A capability change on any network can update state, not just the first listed one,
            // subject to the Wi-Fi rule in setNetInfo.
            setNetInfo(buildNetInfo(connectivityManager, network, networkCapabilities));
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            // The list is replaced wholesale by the DNS servers of whichever network reported
            // last, and only the textual IP addresses are kept.
            List<InetAddress> list = linkProperties.getDnsServers();
            synchronized (dnsServerIps) {
                dnsServerIps.clear();
                for (InetAddress addr : list) {
                    String ip = addr.getHostAddress();
                    String host = addr.getHostName();

                    dnsServerIps.add(ip);
                }
            }
        }
    }

    private static class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arrive only on the pre-23 path; each one re-reads the active network.
            NetStateSync.updateFromSystem(NetStateSync.SingletonHolder.INSTANCE, context);
        }
    }

}
