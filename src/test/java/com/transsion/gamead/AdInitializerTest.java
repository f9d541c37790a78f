/*
 * Starts the SDK for the "partner" channel with ads enabled, then checks what GameCoreInitializer
 * and AdInitializer picked up: the product id, the channel, the app key and that channel's five ad
 * unit ids. Captured logs show that an Athena init event and the push init were written. A local
 * broadcast of PushManager.ACTION_MESSAGE must then reach the SDK. The backend is stopped right
 * after start, so only what happened during setup is checked.
 */
package com.transsion.gamead;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.TestSupport;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest {

    @Test
    public void initStartsGameCoreAndPushAndTakesTheUnitIdsOfTheDeviceChannel() throws Exception {
        // stop() runs as soon as start returns, and start has already waited for the
        // "AdInitializer end" log, so every value checked below was set during start.
        GameRun.start("partner", true).stop();
        assertEquals("release", GameCoreInitializer.get().productId());
        assertEquals("partner", GameCoreInitializer.get().channel);
        assertEquals("online-app-key", AdInitializer.get().getAppKey());
        AdInitializer ads = AdInitializer.get();
        assertEquals("partner-banner", ads.bannerUnitId);
        assertEquals("partner-interstitial", ads.interstitialUnitId);
        assertEquals("partner-reward", ads.rewardUnitId);
        assertEquals("partner-native", ads.nativeUnitId);
        assertEquals("partner-app-open", ads.appOpenUnitId);
        assertNotNull(findLog("Athena", "event=game_sdk_trigger", "target=gamead", "action=init",
                "app_key=online-app-key", "ad_ver=ad-1.0"));

        // push starts with the ids of the config, and its messages reach the SDK
        assertNotNull(findLog("PushManager", "init appId=push-app appKey=push-key test=false"));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).putExtra("body", "hello"));
        // Polled rather than asserted at once, because LocalBroadcastManager.sendBroadcast queues
        // delivery on the main looper instead of delivering during the call.
        TestSupport.waitFor(() -> findLog("GameSDK", "Push message received", PushManager.ACTION_MESSAGE) != null);
    }
}
