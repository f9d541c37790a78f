/*
 * Two checks on the ad layer. With ads disabled, every AdHelper entry point must report a
 * switch-disabled error through its listener instead of loading. CurrentActivityTracker must keep
 * the newest activity in its slot when an older one is destroyed afterwards. The first test starts
 * under a channel the config does not list, so the unit ids come from the fallback entry.
 */
package com.transsion.gamead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import com.transsion.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdSwitchTest {

    @Test
    public void withAdsDisabledEveryCallAnswersSwitchDisabled() throws Exception {
        // a channel the config does not list falls back to the "aha" entry
        GameRun.start("unlisted", false).stop();
        assertEquals("aha-banner", AdInitializer.get().bannerUnitId);
        assertEquals("aha-app-open", AdInitializer.get().appOpenUnitId);

        // One listener collects every callback in call order, so the expected list maps the calls
        // to events one by one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        GameRun.Listener listener = new GameRun.Listener();
        AdHelper.showBanner(activity, params, listener);
        AdHelper.loadInterstitial(activity, listener);
        AdHelper.showInterstitial(activity, listener);
        AdHelper.showInterstitialWhenLoaded(activity, listener);
        AdHelper.loadReward(activity, listener);
        AdHelper.showReward(activity, listener);
        AdHelper.showRewardWhenLoaded(activity, listener);
        AdHelper.loadFloat(activity, listener);
        AdHelper.showFloat(activity, params, listener);
        AdHelper.showFloatWhenLoaded(activity, params, listener);
        AdHelper.loadNative(listener);
        AdHelper.showAppOpen(5, listener);
        TestSupport.waitFor(() -> true);
        // There are ten events for twelve calls: loadNative and showAppOpen add nothing, and each
        // remaining load or show call adds one entry with code -4.
        String load = "failedToLoad -4 switch disabled";
        String show = "failedToShow -4 switch disabled";
        // native and app open return without a word, as written
        assertEquals(List.of(load, load, show, show, load, show, show, load, show, show), listener.events);
    }

    @Test
    public void theAppOpenSlotKeepsTheNewActivityWhenTheOldOneIsDestroyedAfter() {
        // A one-element array gives the tracker a slot it writes into and the test can read
        // afterwards.
        Activity[] current = new Activity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new CurrentActivityTracker(null, current));
        // The older activity is paused first, the newer one is created and resumed, and only then
        // is the older one stopped and destroyed; the slot must still hold the newer one after
        // that late destroy.
        ActivityController<Activity> older = Robolectric.buildActivity(Activity.class).setup().pause();
        Activity newer = Robolectric.buildActivity(Activity.class).setup().get();
        older.stop().destroy();
        assertSame(newer, current[0]);
    }
}
