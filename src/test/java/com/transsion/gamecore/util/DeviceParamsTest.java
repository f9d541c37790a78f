/*
 * Checks DeviceParams' readers and AccountHelper after init in debug mode. mcc tries its inputs in
 * order, trims the first non-blank one and keeps at most three characters; when given a tracker,
 * it reports ready and then the result to it. The test also reads the Android id, expects no
 * advertising id from a worker thread, checks the format of the MAC addresses and reads the
 * account.
 */
package com.transsion.gamecore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.TestSupport;
import com.transsion.analytics.AthenaAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.track.TrackerMcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DeviceParamsTest {

    @Test
    public void deviceAndAccountReaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.putMetaData("game_channel", "aha");
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setProductId("release").setDebug(true));
        GameCoreInitializer.get().appKey = "app-key";

        List<String> results = new ArrayList<>();
        TrackerMcc tracker = new TrackerMcc() {
            @Override
            public void onMccReady() {
                results.add("ready");
            }

            @Override
            public void onMccResult(boolean success, String mcc) {
                results.add(success + ":" + mcc);
            }
        };
        // debug overrides first, then the SIM, then the property
        assertEquals("404", DeviceParams.mcc(tracker, " 40401 ", "310"));
        assertEquals(List.of("ready", "true:404"), results);
        // A blank first argument is skipped, and the second, 31026, gives 310.
        assertEquals("310", DeviceParams.mcc(null, " ", "31026"));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46001");
        // With both arguments null, the SIM operator 46001 gives 460.
        assertEquals("460", DeviceParams.mcc(null, null, null));
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("");
        ShadowSystemProperties.override("debug.game.operator", "62");
        // With an empty SIM operator, the debug.game.operator property is used. A value shorter
        // than three characters is kept whole.
        assertEquals("62", DeviceParams.mcc(null, null, null));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", DeviceParams.androidId());
        // no Play services here: no advertising id
        assertNull(Executors.newSingleThreadExecutor().submit(DeviceParams::gAId).get());
        NetworkInterfaceInfo macs = DeviceParams.getWlanAndP2p0();
        for (String mac : new String[]{macs.p2p0Name, macs.wlan0Name}) {
            // Each MAC may be missing. When present, it must be lowercase hex pairs joined by
            // colons.
            assertTrue(mac == null || mac.matches("([0-9a-f]{2}:)*[0-9a-f]{2}"));
        }

        AccountInfo account = AccountHelper.getAccountInfo();
        assertEquals("app-key", account.appKey);
        // The account uid is the analytics VAID of the app.
        assertEquals(AthenaAnalytics.getAppVAID(app), account.uid);
    }
}
