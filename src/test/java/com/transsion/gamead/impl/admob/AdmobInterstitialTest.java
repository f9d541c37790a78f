/*
 * Walks the interstitial path on the aha channel. It covers a show with nothing loaded, a show
 * from an instance built without an activity, a load followed by a show, and a tracked
 * showInterstitialWhenLoaded. Results come from listener event lists and Athena log lines. A plain
 * show writes no userShow event, while showInterstitialWhenLoaded does.
 */
package com.transsion.gamead.impl.admob;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
public class AdmobInterstitialTest {

    @Test
    public void interstitialLoadsShowsAndReloads() throws Exception {
        GameRun.start("aha", true).stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // a show before any load fails once, offline here, and loads again
        GameRun.Listener early = new GameRun.Listener();
        AdHelper.showInterstitial(activity, early);
        // The awaited line is the load started by the failed show, and the early listener gets no
        // callback from it, keeping only the failure with code 2.
        TestSupport.waitFor(() -> findLog("Athena", "target=interstitial", "action=load", "result=1") != null);
        assertEquals(List.of("failedToShow 2 network error"), early.events);
        // an instance without an activity reports that, with no load listener set
        GameRun.Listener none = new GameRun.Listener();
        // The failure code is -1, and it is read right after the call without waiting, so it is
        // delivered during the call.
        new AdmobInterstitialAd.Builder(null).build().showWithoutTracking(none);
        assertEquals("failedToShow -1 activity is null or destroyed", none.events.get(0));

        GameRun.Listener listener = new GameRun.Listener();
        AdHelper.loadInterstitial(activity, listener);
        TestSupport.waitFor(() -> listener.events.contains("loaded"));
        AdHelper.showInterstitial(activity, listener);
        // Five events: the load, then shown, impression and dismissed from the show, then a fresh
        // loaded from the reload after dismissal.
        TestSupport.waitFor(() -> listener.events.size() == 5);
        assertEquals(List.of("loaded", "shown", "impression", "dismissed", "loaded"), listener.events);
        // showInterstitial writes no userShow event; only the WhenLoaded variant below does, with
        // the unit id as its value.
        assertNull(findLog("Athena", "target=interstitial", "action=userShow"));

        GameRun.Listener tracked = new GameRun.Listener();
        AdHelper.showInterstitialWhenLoaded(activity, tracked);
        TestSupport.waitFor(() -> tracked.events.contains("dismissed"));
        // There is no loaded event here, because the ad reloaded after the previous dismissal is
        // shown straight away.
        assertEquals(List.of("shown", "impression", "dismissed"), tracked.events);
        assertNotNull(findLog("Athena", "target=interstitial", "action=userShow", "value=aha-interstitial"));
        assertNotNull(findLog("Athena", "target=interstitial", "action=show", "result=1"));
        assertNotNull(findLog("Athena", "target=interstitial", "action=close"));
    }
}
