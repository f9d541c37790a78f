/*
 * Checks that NetStateSync follows the networks the system reports. After init it starts as Lost
 * (-1). The test then connects and drops Wi-Fi and cellular networks through TestSupport and
 * checks the state, its general name and the values posted to the LiveData, which receives one
 * value per change. Wi-Fi wins over cellular, and cellular takes over when Wi-Fi goes while a
 * cellular network remains.
 */
package com.transsion.gamecore.netstate;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.transsion.TestSupport;
import com.transsion.core.CoreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStateSyncTest {

    @Test
    public void stateFollowsTheNetworksTheSystemReports() {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        NetStateSync.init();
        List<Integer> states = new ArrayList<>();
        // observeForever needs no lifecycle owner. Each posted state is appended, so the list
        // keeps the order of changes.
        NetStateSync.getNetStateLiveData().observeForever(states::add);
        // The first value is posted asynchronously, so the test waits for it.
        TestSupport.waitFor(() -> states.size() == 1);
        assertEquals(-1, NetStateSync.getNetState());
        assertEquals("Lost", NetStateSync.getNetGeneralName());

        Network wifi = TestSupport.connect(100, NetworkCapabilities.TRANSPORT_WIFI, null);
        assertEquals(NetState.TYPE_WIFI, NetStateSync.getNetState());
        assertEquals("Wifi", NetStateSync.getNetGeneralName());

        // a cellular network arriving while on Wi-Fi does not take over
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // The LTE NetworkInfo is what makes the name read 4G once a cellular network is the active
        // one.
        Network cell = TestSupport.connect(101, NetworkCapabilities.TRANSPORT_CELLULAR, lte);
        assertEquals("Wifi", NetStateSync.getNetGeneralName());

        TestSupport.disconnect(cell);
        TestSupport.disconnect(wifi);
        assertEquals(-1, NetStateSync.getNetState());
        assertEquals("Lost", NetStateSync.getNetGeneralName());
        Network cell2 = TestSupport.connect(102, NetworkCapabilities.TRANSPORT_CELLULAR, lte);
        assertEquals(NetState.TYPE_CELLULAR, NetStateSync.getNetState());
        assertEquals("4G", NetStateSync.getNetGeneralName());
        // Only four values arrive. Connecting and dropping the cellular network while Wi-Fi held
        // changed nothing, so nothing was posted for those steps.
        TestSupport.waitFor(() -> states.size() == 4);
        assertEquals(List.of(-1, NetState.TYPE_WIFI, -1, NetState.TYPE_CELLULAR), states);

        // Wi-Fi lost while a cellular network stays: the state falls back to cellular
        TestSupport.disconnect(cell2);
        Network wifi2 = TestSupport.connect(103, NetworkCapabilities.TRANSPORT_WIFI, null);
        TestSupport.connect(104, NetworkCapabilities.TRANSPORT_CELLULAR, lte);
        // Network 104 stays connected, so losing Wi-Fi leaves the state on cellular rather than
        // Lost.
        TestSupport.disconnect(wifi2);
        assertEquals(NetState.TYPE_CELLULAR, NetStateSync.getNetState());
        assertEquals("4G", NetStateSync.getNetGeneralName());
    }
}
