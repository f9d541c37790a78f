/*
 * Checks that a channel sync that failed while offline is sent again once a network connects. init
 * runs while the backend has no answer, so its sync fails and only the manifest channel is known.
 * The test then registers an answer and reports a Wi-Fi network through TestSupport.connect, which
 * triggers the retry. It then inspects the request body and the Athena events routed through
 * TrackerChannel.
 */
package com.transsion.gamecore.apihelper;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.NetworkCapabilities;

import com.transsion.TestSupport;
import com.transsion.backend.BackendServer;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.statistics.GameCoreStatTracker;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelHelperTest {

    @Test
    public void aSyncThatFailedOfflineIsRetriedWhenTheNetworkIsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.putMetaData("game_channel", "aha");
        BackendServer backend = TestSupport.startBackend();
        GameAnalytics.init(new GameAnalytics.Builder(app));
        // the backend has no answer yet: init's own sync fails
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setProductId("release"));
        // appKey is set right after init, so the retried request carries it as gameId.
        GameCoreInitializer.get().appKey = "app-key";
        TestSupport.waitFor(() -> findLog("Athena", "element_type=channel", "result_status=fail") != null);
        // Without an argument, getChannel returns only a synced value, which is null here. Given
        // the tracker, it returns the manifest channel aha instead.
        assertNull(ChannelHelper.getChannel());
        assertEquals("aha", ChannelHelper.getChannel(TrackerHelper.getTracker(TrackerChannel.class)));

        backend.answer("/game/channel/sync", request -> "\"partner\"");
        // Connecting network 7 as Wi-Fi is the event that starts the retry.
        TestSupport.connect(7, NetworkCapabilities.TRANSPORT_WIFI, null);
        TestSupport.waitFor(() -> "partner".equals(ChannelHelper.getChannel()));
        JSONObject request = new JSONObject(backend.requests("/game/channel/sync").get(0));
        assertEquals("app-key", request.getString("gameId"));
        assertEquals("aha", request.getString("platform"));
        // start and result went through TrackerChannel to the stat tracker and on to Athena
        assertNotNull(findLog("Athena", "element_type=channel", "result_status=start", "net=Lost"));
        assertNotNull(TrackerHelper.getTracker(TrackerChannel.class));
        // Calling onChannelResult directly shows that the stat tracker itself adds app_key to the
        // success event.
        new GameCoreStatTracker().onChannelResult(true, 0);
        assertNotNull(findLog("Athena", "element_type=channel", "result_status=success", "app_key=app-key"));
        backend.stop();
    }
}
