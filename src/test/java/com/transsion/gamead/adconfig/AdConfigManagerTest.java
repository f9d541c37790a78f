/*
 * Follows one ad config request from a failed start to a stored result. The SDK starts while the
 * backend has no answer and the device is offline. An answer is then registered and a Wi-Fi
 * network is connected, which brings a retry. The stored values are read back from the encrypted
 * SharedPreferences, and the request body is checked for the app key. Finally the source used by
 * this process is checked to still be the one chosen at start.
 */
package com.transsion.gamead.adconfig;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;
import android.net.NetworkCapabilities;

import com.transsion.TestSupport;
import com.transsion.backend.BackendServer;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.GameRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    @Test
    public void aConfigRequestThatFailedOfflineIsRetriedAndStoredWhenTheNetworkIsBack() throws Exception {
        // the backend has no answer yet and the device is offline: the request at start fails
        BackendServer backend = GameRun.start("partner", true);
        // Waiting for the net_error result makes sure the first request has failed before an
        // answer exists, so the success seen later comes from the retry.
        TestSupport.waitFor(() -> findLog("Athena", "action=source_request", "result=net_error") != null);

        String config = "{\"adSource\":{\"useAdSource\":3},\"privacySwitch\":1,\"sourceType\":3}";
        backend.answer("/game/ad/config", request -> config);
        // Connecting network 7 over Wi-Fi is the step that leads to the retry.
        TestSupport.connect(7, NetworkCapabilities.TRANSPORT_WIFI, null);
        SharedPreferences sp = EncryptedSpUtil.getSecuritySp();
        // privacy_switch is written from the config's privacySwitch of 1; -1 is only the read
        // default, meaning not stored yet.
        TestSupport.waitFor(() -> sp.getInt("privacy_switch", -1) == 1);
        backend.stop();
        JSONObject request = new JSONObject(backend.requests("/game/ad/config").get(0));
        assertEquals("online-app-key", request.getString("app_key"));
        // useAdSource 3 is stored as ad_source 3 and logged as source=topon, and the raw JSON is
        // kept unchanged under sp.key.adconfig.
        assertEquals(3, sp.getInt("ad_source", -1));
        assertEquals(config, sp.getString("sp.key.adconfig", null));
        assertNotNull(findLog("Athena", "action=source_request", "result=success", "source=topon"));
        assertNotNull(findLog("Athena", "target=privacy", "action=request", "result=success", "value=1"));
        // the source is read once per process: this launch keeps the one it started with
        assertEquals(2, AdConfigManager.getAdSource());
        // The stored 3 would be topon, yet this process still reports 2 with the name admob.
        assertEquals("admob", AdConfigManager.getAdSourceName());
    }
}
