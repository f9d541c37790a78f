/*
 * Runs every ad type through TopOn on a second launch where the stored ad source is 3. After
 * checking the source, the TopOn init log and the banner unit, it drives app-open, banner,
 * interstitial, reward and native ads. Along the way come an offline stretch for banners, an early
 * interstitial show and a show on a destroyed activity. Each listener's event list is checked at
 * the end, followed by a second app-open and native round.
 */
package com.transsion.gamead.impl.topon;

import static com.transsion.TestSupport.findLog;
import static com.transsion.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;

import com.transsion.TestSupport;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;
import com.transsion.gamead.adconfig.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopOnAdsTest {

    @Test
    public void withSourceThreeEveryAdRunsThroughTopOn() throws Exception {
        // a second launch after the backend chose TopOn: the stored source is 3
        RuntimeEnvironment.getApplication().getSharedPreferences("game_sdk_security", Context.MODE_PRIVATE)
                .edit().putInt("ad_source", 3).commit();
        // the provider the system starts with the process (Robolectric does not)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        GameRun.start("partner", true).stop();
        // The stored 3 is expected to read back with source name topon and to make the init use
        // the TopOn app id and key.
        assertEquals(3, AdConfigManager.getAdSource());
        assertEquals("topon", AdConfigManager.getAdSourceName());
        assertNotNull(findLog("ATSDK", "appId = topon-app", "appKey = topon-key"));
        // The banner unit joins the partner key with topon and banner.
        assertEquals("partner-topon-banner", AdInitializer.get().bannerUnitId);

        // asked for as the game opens its first activity: the ad shows once that activity is
        // there, and the next one is loaded after it closes
        GameRun.Listener appOpen = new GameRun.Listener();
        // Called before any activity exists; the wait below is on the Athena close log for
        // appOpen, so the ad has shown and closed by then.
        AdHelper.showAppOpen(5, appOpen);
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = first.get();
        waitFor(() -> findLog("Athena", "target=appOpen", "action=close") != null);

        GameRun.Listener banner = new GameRun.Listener();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the view under R.id.banner_ad
        // is expected to be TopOn's ATBannerView.
        AdHelper.showBanner(activity, new ViewGroup.LayoutParams(-1, -2), banner);
        waitFor(() -> findLog("Athena", "target=banner", "action=show") != null);
        assertTrue(activity.findViewById(R.id.banner_ad) instanceof ATBannerView);

        // offline the banner loads fail, and a show before a load reports only that it is
        // offline; once the network is back the open banner loads again and the closed one stays
        // closed
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Kept so the same network info can be restored after the offline part.
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener failed = new GameRun.Listener();
        AdHelper.showBanner(other, new ViewGroup.LayoutParams(-1, 150), failed);
        Activity third = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener closed = new GameRun.Listener();
        AdHelper.showBanner(third, new ViewGroup.LayoutParams(-1, 150), closed);
        GameRun.Listener early = new GameRun.Listener();
        // Asked before any interstitial load and while offline, so it fails with code 2, network
        // error.
        AdHelper.showInterstitial(activity, early);
        // Each offline banner has reported its one failed load before third's banner is closed.
        waitFor(() -> failed.events.size() == 1 && closed.events.size() == 1);
        AdHelper.closeBanner(third);
        shadowOf(manager).setActiveNetworkInfo(online);
        // Restoring the network info and reporting a wifi connection lets the still-open banner
        // load again.
        TestSupport.connect(7, NetworkCapabilities.TRANSPORT_WIFI, null);
        waitFor(() -> failed.events.size() == 2);
        assertEquals(List.of("failedToLoad 2 network is unavailable", "loaded"), failed.events);
        assertEquals(List.of("failedToLoad 2 network is unavailable"), closed.events);
        assertEquals(List.of("failedToShow 2 network error"), early.events);
        // The closed banner got no second load, and its view is gone from the third activity.
        assertNull(third.findViewById(R.id.banner_ad));

        GameRun.Listener interstitial = new GameRun.Listener();
        AdHelper.loadInterstitial(activity, interstitial);
        waitFor(() -> interstitial.events.size() == 1);
        AdHelper.showInterstitial(activity, interstitial);
        // Four events: loaded, shown, dismissed and the reload after dismissal.
        waitFor(() -> interstitial.events.size() == 4);

        GameRun.Listener reward = new GameRun.Listener();
        AdHelper.loadReward(activity, reward);
        waitFor(() -> reward.events.size() == 1);
        AdHelper.showReward(activity, reward);
        // Five events: the reward sits between shown and dismissed, and a reload follows.
        waitFor(() -> reward.events.size() == 5);

        GameRun.Listener nativeAd = new GameRun.Listener();
        AdHelper.loadNative(nativeAd);
        waitFor(() -> nativeAd.events.size() == 1);
        // a layout of the game: one text view, one image view and a media frame serve every slot
        GameNativeAdViewBinder binder = new GameNativeAdViewBinder();
        binder.titleViewId = androidx.core.R.layout.notification_template_custom_big;
        // One text view id serves body, advertiser, icon and store, and one icon id serves call to
        // action and ad choices placement, all taken from androidx.core's notification templates.
        binder.bodyViewId = binder.advertiserViewId = binder.iconViewId = binder.storeViewId = androidx.core.R.id.info;
        binder.callToActionViewId = binder.adChoicesPlacement = androidx.core.R.id.icon;
        binder.mediaViewId = androidx.core.R.id.notification_main_column;
        GameNativeAdView view = new GameNativeAdView(activity);
        AdHelper.showNative(view, binder, nativeAd);
        // Three events: loaded from the load, then shown and impression from the show; the ad sits
        // in an ATNativeAdView as the first child.
        waitFor(() -> nativeAd.events.size() == 3);
        assertTrue(view.getChildAt(0) instanceof ATNativeAdView);
        // A click on the shared text view is reported as clicked.
        view.findViewById(androidx.core.R.id.info).performClick();
        waitFor(() -> nativeAd.events.size() == 4);

        // the interstitial stays with the activity it was built for; TopOn refuses to show on it
        // once it is destroyed, and its code reaches the listener as a number
        first.pause().stop().destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener late = new GameRun.Listener();
        AdHelper.showInterstitial(second, late);
        waitFor(() -> late.events.size() == 1);

        // The first app-open show gave loaded, then a second loaded from the reload after it
        // closed.
        assertEquals(List.of("loaded", "loaded"), appOpen.events);
        assertEquals(List.of("loaded"), banner.events);
        assertEquals(List.of("loaded", "shown", "dismissed", "loaded"), interstitial.events);
        assertEquals(List.of("loaded", "shown", "reward", "dismissed", "loaded"), reward.events);
        assertEquals(List.of("loaded", "shown", "impression", "clicked"), nativeAd.events);
        assertEquals(List.of("failedToShow 4 activity is destroyed"), late.events);

        // asked again while the reloaded app-open ad is fresh, it is loaded at once; the native
        // ad, closed and loaded anew, shows in the same game view
        GameRun.Listener appOpenAgain = new GameRun.Listener();
        // Passed 0; with the reloaded ad still fresh, the listener gets a single loaded.
        AdHelper.showAppOpen(0, appOpenAgain);
        // closeNative makes the load listener hear a fifth event, the new load.
        AdHelper.closeNative();
        waitFor(() -> appOpenAgain.events.size() == 1 && nativeAd.events.size() == 5);
        GameRun.Listener nativeAgain = new GameRun.Listener();
        AdHelper.showNative(view, binder, nativeAgain);
        waitFor(() -> nativeAgain.events.size() == 2);
        assertEquals(List.of("loaded"), appOpenAgain.events);
        // The new listener sees only shown and impression, since the load was reported to
        // nativeAd.
        assertEquals(List.of("shown", "impression"), nativeAgain.events);
    }
}
