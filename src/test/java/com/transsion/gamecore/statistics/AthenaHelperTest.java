/*
 * Checks the event path into the Athena log. Default handlers registered with AthenaHelper run on
 * every event, and builder calls such as withAppKey and withNet add fields. TrackerHelper passes
 * one tracker call to every registered observer. BaseTracker adds the ad version from the manifest
 * and the app key from the initializer. The test ends by checking that a handler that throws does
 * not leave AthenaHelper's handler lock held.
 */
package com.transsion.gamecore.statistics;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.transsion.TestSupport;
import com.transsion.game.analytics.GameAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.track.TrackerMcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AthenaHelperTest {

    @Test
    public void eventsAndTrackersReachAthena() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.putMetaData("game_channel", "aha");
        TestSupport.putMetaData("game_ad_version", "ad-2");
        GameAnalytics.init(new GameAnalytics.Builder(app));
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setProductId("release"));
        // Set after init, so withAppKey and BaseTracker read app-key and not any value init set.
        GameCoreInitializer.get().appKey = "app-key";

        AthenaHelper.addDefaultHandler(data -> data.putString("app_key", "from-handler").putString("sdk", "1"));
        AthenaHelper.sendEvent("level").withAppKey().withNet().putString("step", "2").send();
        // The handler wrote from-handler, yet the log shows app_key=app-key, so withAppKey applies
        // after the default handlers. sdk=1 shows the handler did run.
        assertNotNull(findLog("Athena", "event=game_sdk_trigger", "step=2", "sdk=1", "app_key=app-key", "net=Lost"));

        // one call on the tracker reaches every observer of the interface
        List<String> calls = new ArrayList<>();
        TrackerHelper.addObserver(new RecordingTracker("a", calls));
        TrackerHelper.addObserver(new RecordingTracker("b", calls));
        TrackerHelper.getTracker(TrackerChannel.class).onChannelStart("aha");
        // Sorting removes any dependence on the order in which the observers are called.
        calls.sort(null);
        assertEquals(List.of("a:aha", "b:aha"), calls);

        new BaseTracker().setTarget("init").setAction("open").setResult("success").report();
        // ad_ver=ad-2 comes from the game_ad_version meta-data put in at the start.
        assertNotNull(findLog("Athena", "target=init", "action=open", "result=success", "ad_ver=ad-2", "app_key=app-key"));

        // a handler that throws leaves the lock free for the next handler
        AthenaHelper.addDefaultHandler(data -> {
            throw new IllegalStateException("handler");
        });
        // The handler's exception propagates out of send to the caller.
        assertThrows(IllegalStateException.class, () -> AthenaHelper.sendEvent("bad").send());
        // Adding a handler blocks if the failed send still holds the lock. The daemon flag and the
        // five-second join keep a blocked thread from hanging the test.
        Thread adder = new Thread(() -> AthenaHelper.addDefaultHandler(data -> data.putString("sdk", "2")));
        adder.setDaemon(true);
        adder.start();
        adder.join(5000);
        assertFalse(adder.isAlive());
    }

    /**
     * Implements two tracker interfaces but records only onChannelStart, as name:channel.
     */
    static class RecordingTracker implements TrackerChannel, TrackerMcc {
        final String name;
        final List<String> calls;

        RecordingTracker(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        @Override
        public void onChannelStart(String channel) {
            calls.add(name + ":" + channel);
        }

        @Override
        public void onChannelResult(boolean success, int syncCount) {
        }

        @Override
        public void onMccReady() {
        }

        @Override
        public void onMccResult(boolean success, String mcc) {
        }
    }
}
