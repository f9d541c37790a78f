/*
 * Drives GameAnalytics through two inits and checks the event lines logged under the Athena and
 * FirebaseAnalytics tags. The first init, in test mode, needs no meta-data. The second runs with
 * game_channel meta-data set, and its app key arrives after init returns, so the test waits for
 * the key before tracking.
 */
package com.transsion.game.analytics;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.transsion.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {

    @Test
    public void eventsReachAthenaAndFirebaseWithTheConfiguredAppKey() {
        // a host app that declares no meta-data, in test mode: an event right after init has the key
        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()).setTestMode(true));
        GameAnalytics.tracker("start", "a", "b");
        assertNotNull(findLog("Athena", "event=game_custom", "appkey=test-app-key", "action=start"));

        TestSupport.putMetaData("game_channel", "aha");
        // A normal init, now that the channel meta-data is present.
        GameAnalytics.init(new GameAnalytics.Builder(RuntimeEnvironment.getApplication()));
        assertTrue(GameAnalytics.athenaAvailable);
        assertTrue(GameAnalytics.firebaseAvailable);
        // The key is filled in after init returns, so the test polls until it is set.
        TestSupport.waitFor(() -> GameAnalytics.getInstance().appKey != null);
        assertEquals("online-app-key", GameAnalytics.getInstance().appKey);

        Bundle trigger = new Bundle();
        trigger.putString("step", "level_up");
        GameAnalytics.tracker(trigger);
        GameAnalytics.tracker("buy", "sword", "3");

        // The Bundle form is logged as game_sdk_trigger with tid 3622, and its keys appear as
        // fields.
        assertNotNull(findLog("Athena", "tid=3622 event=game_sdk_trigger", "step=level_up"));
        // The three-string form maps to action, param1 and param2, and carries the current
        // sessionId.
        assertNotNull(findLog("Athena", "event=game_custom", "appkey=online-app-key", "action=buy",
                "param1=sword", "param2=3", "session=" + GameAnalytics.getInstance().sessionId));
        // Firebase lines add oneId to each event.
        assertNotNull(findLog("FirebaseAnalytics", "game_sdk_trigger", "step=level_up", "oneId="));
        assertNotNull(findLog("FirebaseAnalytics", "game_custom", "action=buy", "oneId="));
        // the caller's bundle is not changed by the Firebase tracker
        assertTrue(!trigger.containsKey("oneId"));
    }
}
