package com.transsion.gamead;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.transsion.gamecore.GameCoreInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest {

    @Test
    public void initStartsGameCoreAndTakesTheUnitIdsOfTheDeviceChannel() throws Exception {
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
    }
}
