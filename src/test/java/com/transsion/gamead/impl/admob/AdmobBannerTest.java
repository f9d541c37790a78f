/*
 * Runs the banner path through AdHelper on the aha channel. A banner loads into its container,
 * records an impression and an Athena load event, then closes. Next it goes offline, opens one
 * banner that stays open and one that gets closed, reconnects, and checks that only the open one
 * loads again. Last, a cleared unit id with null params and listener is shown to return without
 * throwing.
 */
package com.transsion.gamead.impl.admob;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.transsion.TestSupport;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {

    @Test
    public void bannerShowsInItsContainerAndCloses() throws Exception {
        GameRun.start("aha", true).stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener listener = new GameRun.Listener();

        AdHelper.showBanner(activity, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150), listener);
        // impression is the second of the two expected events, so waiting for it means loaded has
        // already arrived.
        TestSupport.waitFor(() -> listener.events.contains("impression"));
        assertEquals(List.of("loaded", "impression"), listener.events);
        ViewGroup container = activity.findViewById(R.id.banner_ad_container);
        // The AdView is looked up inside banner_ad_container, so this also checks where it was
        // placed.
        AdView adView = container.findViewById(R.id.banner_ad);
        assertNotNull(adView);
        assertNotNull(findLog("Athena", "target=banner", "action=load", "result=1", "source=admob"));

        AdHelper.closeBanner(activity);
        // After closing, the AdView is gone from the same container it was found in.
        assertNull(container.findViewById(R.id.banner_ad));

        // offline the loads fail; once the network is back the open banner loads again and the
        // closed one stays closed
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the loads fail with code 2 and the message Network Error.
        shadowOf(manager).setActiveNetworkInfo(null);
        GameRun.Listener failed = new GameRun.Listener();
        // Null layout params are accepted for this banner.
        AdHelper.showBanner(activity, null, failed);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener closed = new GameRun.Listener();
        AdHelper.showBanner(other, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150), closed);
        // Each banner has reported exactly one event, its offline failure, before the second one
        // is closed.
        TestSupport.waitFor(() -> failed.events.size() == 1 && closed.events.size() == 1);
        AdHelper.closeBanner(other);
        shadowOf(manager).setActiveNetworkInfo(online);
        // The network info is restored and network 7 is connected over Wi-Fi; the open banner then
        // loads again and the closed one must not.
        TestSupport.connect(7, NetworkCapabilities.TRANSPORT_WIFI, null);
        TestSupport.waitFor(() -> failed.events.contains("impression"));
        // The open banner adds loaded and impression after its failure, while the closed one keeps
        // only the failure and gets no AdView.
        assertEquals(List.of("failedToLoad 2 Network Error.", "loaded", "impression"), failed.events);
        assertEquals(List.of("failedToLoad 2 Network Error."), closed.events);
        assertNull(other.findViewById(R.id.banner_ad));

        // a game without a banner id may pass no listener
        AdInitializer.get().bannerUnitId = null;
        AdHelper.showBanner(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
    }
}
