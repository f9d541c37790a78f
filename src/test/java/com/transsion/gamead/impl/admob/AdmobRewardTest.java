/*
 * Runs the rewarded flow with the SDK started for key aha: first a show asked for before any load,
 * then an explicit load and show on one listener.
 */
package com.transsion.gamead.impl.admob;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.transsion.TestSupport;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobRewardTest {

    @Test
    public void rewardedShowsEarnsAndDismisses() throws Exception {
        GameRun.start("aha", true).stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // asked for before any ad is loaded: queued, and shown once the ad has loaded
        GameRun.Listener queued = new GameRun.Listener();
        // No ad is loaded yet, so the listener first gets failedToShow -3 not ready, then the full
        // shown, impression, reward, dismissed run once the ad arrives.
        AdHelper.showRewardWhenLoaded(activity, queued);
        TestSupport.waitFor(() -> queued.events.contains("dismissed"));
        assertEquals(List.of("failedToShow -3 not ready", "shown", "impression", "reward", "dismissed"), queued.events);

        GameRun.Listener listener = new GameRun.Listener();
        AdHelper.loadReward(activity, listener);
        TestSupport.waitFor(() -> listener.events.contains("loaded"));
        // The same listener serves load and show, so it collects both; six events means the reload
        // after dismissed has reported.
        AdHelper.showReward(activity, listener);
        // a shown ad is used once: the next one loads
        TestSupport.waitFor(() -> listener.events.size() == 6);
        assertEquals(List.of("loaded", "shown", "impression", "reward", "dismissed", "loaded"), listener.events);
        // The reward is logged to Athena with the unit id aha-reward as its value.
        assertNotNull(findLog("Athena", "target=reward", "action=getReward", "value=aha-reward"));
    }
}
