/*
 * Runs GameCoreInitializer.init against a local backend and checks each step it drives: host
 * choice, data-store context, channel sync with its stat events, signature upload, and the channel
 * reported in the Athena log. The channel-sync handler blocks on a latch. This lets the test check
 * the state before the answer, while the manifest channel is in force, and after it, when the
 * synced value is stored and picked up by initChannelData. The test ends by showing that a stored
 * upload is not sent again and that trackers still build when the app has no meta-data.
 */
package com.transsion.gamecore;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.transsion.TestSupport;
import com.transsion.analytics.AthenaAnalytics;
import com.transsion.backend.BackendServer;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.game.datastore.DataInitializer;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.apihelper.SignUploadHelper;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.util.SignatureHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameCoreInitializerTest {

    @Test
    public void initRunsTheWholeSetupAgainstTheBackend() throws Exception {
        try {
            // Before init the singleton is unset, so get() throws a NullPointerException with the
            // message not init.
            GameCoreInitializer.get();
            fail("get() before init");
        } catch (NullPointerException expected) {
            assertEquals("not init", expected.getMessage());
        }
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.putMetaData("game_channel", "meta-channel");
        // Gives the app's package a signature. The upload later sends its sha256, which the test
        // compares with SignatureHelper's value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122")};
        BackendServer backend = TestSupport.startBackend();
        CountDownLatch release = new CountDownLatch(1);
        // The sync answer waits on release, holding the response until the pre-sync checks are
        // done. If the latch stays closed for ten seconds, the handler fails.
        backend.answer("/game/channel/sync", request -> {
            await(release);
            return "\"vip\"";
        });
        backend.answer("/game/sign/upload", request -> "ok");
        // Analytics is set up before init, so the events init sends are recorded in the Athena
        // log.
        GameAnalytics.init(new GameAnalytics.Builder(app));

        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setProductId("release"));
        // init works asynchronously. Waiting for the startAHA event lets that work run before the
        // checks below.
        TestSupport.waitFor(() -> findLog("Athena", "event=game_sdk_trigger", "action=startAHA") != null);

        // With product id release, the host equals the value of this system property.
        assertEquals(System.getProperty("gslb.pay.host.example"), HostEnv.getHost());
        assertNotNull(DataInitializer.getContext());
        // the stat tracker reported the sync's start, and the channel came from the manifest
        assertNotNull(findLog("Athena", "event=game_sdk_trigger", "element_type=channel", "result_status=start"));
        assertEquals("meta-channel", GameCoreInitializer.get().channel);
        assertTrue(accountOfSubmittedEvents().contains("account=meta-channel"));
        TestSupport.waitFor(() -> "success".equals(SignUploadHelper.getUploadSign()));
        // The upload body is JSON holding the package name and the sha256 of the signature set
        // above.
        JSONObject sign = new JSONObject(backend.requests("/game/sign/upload").get(0));
        assertEquals(app.getPackageName(), sign.getString("packageName"));
        assertEquals(SignatureHelper.getSignatureSha256(app), sign.getString("sha256"));

        // the backend answers the sync: the channel is stored and wins from now on
        release.countDown();
        // The synced channel is stored asynchronously, so the test polls for it.
        TestSupport.waitFor(() -> "vip".equals(ChannelHelper.getChannel()));
        JSONObject sync = new JSONObject(backend.requests("/game/channel/sync").get(0));
        assertEquals("aha", sync.getString("platform"));
        TestSupport.waitFor(() -> findLog("Athena", "element_type=channel", "result_status=success") != null);
        // initChannelData reads the channel again. The stored synced value now wins over the
        // manifest's meta-channel.
        GameCoreInitializer.initChannelData();
        assertEquals("vip", GameCoreInitializer.get().channel);
        assertTrue(accountOfSubmittedEvents().contains("account=vip"));

        // a stored upload is not sent again
        SignUploadHelper.requestUploadSign();
        // The count stays at one because the stored upload state is already success, so
        // requestUploadSign sends nothing.
        assertEquals(1, backend.requests("/game/sign/upload").size());
        backend.stop();

        // a host app that declares no meta-data still builds its trackers
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        new BaseTracker().setTarget("bare").report();
        assertNotNull(findLog("Athena", "target=bare"));
    }

    /**
     * Tracks a probe event and flushes all events, then returns the newest Athena log line, which
     * carries the account the analytics is currently using.
     */
    private static String accountOfSubmittedEvents() {
        AthenaAnalytics.getInstance(3622).trackEvent(3622, "probe");
        AthenaAnalytics.submitAll();
        java.util.List<String> logs = TestSupport.logs("Athena");
        return logs.get(logs.size() - 1);
    }

    /**
     * Waits up to ten seconds. A timeout or an interrupt becomes an AssertionError in the calling
     * thread, here the backend's request handler.
     */
    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
