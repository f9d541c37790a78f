/*
 * Checks where a tap on each of five float ads leads and how the close badge ends the float. Every
 * ad's image is put in the image folder beforehand, so once the cache reports images the five
 * shows need no downloads. Each show takes the next ad, its view is tapped, and the started Intent
 * is stored under the ad's id. The Intents are then checked per jump type, followed by the
 * listener's event run and the Athena log lines for clicks, opens, renders, pull-ups and the
 * close.
 */
package com.transsion.gamead.impl.floatad;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.transsion.TestSupport;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.FloatView;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;
import com.transsion.gamead.deeplink.GmaActivity;
import com.transsion.gamead.deeplink.TwaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatAdClickTest {

    @Test
    public void aTapOpensWhatTheAdsJumpTypeNamesAndTheBadgeCloses() throws Exception {
        String store = "https://play.google.com/store/apps/details?id=com.example.game";
        String[] ids = {"app", "web", "twa", "store", "site"};
        for (String id : ids) {
            // Files named after the ad ids, as the image folder holds them, so no image has to be
            // fetched from the backend.
            FloatRun.keptImage(id + ".png");
        }
        // Arguments to ad are id, adType, screen, downUrl and package: app is type 0 with a
        // package, web and twa are type 1 with screens 1 and 2, and store and site are type 3, one
        // with a Play Store URL and one with a plain URL.
        FloatRun.start(request -> FloatRun.page(5, FloatRun.ad("app", 0, 2, store, "com.example.game"),
                FloatRun.ad("web", 1, 1, "https://example.com/web", null), FloatRun.ad("twa", 1, 2, "https://example.com/twa", null),
                FloatRun.ad("store", 3, 2, store, null), FloatRun.ad("site", 3, 2, "https://example.com/site", null)));
        TestSupport.waitFor(() -> AdCache.getInstance().hasImages());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener listener = new GameRun.Listener();
        // -2 is WRAP_CONTENT for both sides.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);

        // each tap opens the ad's target; the next show takes the next ad
        Map<String, Intent> opened = new HashMap<>();
        FloatView view = null;
        for (int i = 0; i < ids.length; i++) {
            AdHelper.showFloat(activity, params, listener);
            view = activity.findViewById(R.id.float_ad);
            view.getAdView().performClick();
            // Keyed by the shown ad's id, so if a show repeated an ad its entry would be
            // overwritten and a get below would return null.
            opened.put(view.getFloatAdInfo().id, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        String last = view.getFloatAdInfo().id;
        Intent app = opened.get("app");
        // The app ad, type 0 with a package, is expected to start an activity inside
        // com.example.game rather than a store page.
        assertEquals("com.example.game", app.getComponent().getPackageName());
        assertEquals("com.transsion.game.analytics.TransparentActivity", app.getComponent().getClassName());
        assertEquals("app", app.getStringExtra("floatId"));
        assertEquals(GmaActivity.class.getName(), opened.get("web").getComponent().getClassName());
        assertEquals("https://example.com/web", opened.get("web").getStringExtra("gamesdk_url"));
        assertEquals(TwaActivity.class.getName(), opened.get("twa").getComponent().getClassName());
        assertEquals("https://example.com/twa", opened.get("twa").getStringExtra("gamesdk_url"));
        Uri storeUri = opened.get("store").getData();
        assertEquals(Intent.ACTION_VIEW, opened.get("store").getAction());
        // The store link carries a url-encoded referrer naming the float medium, the
        // online-app-key app key as term and the ad id as content.
        assertEquals("utm_source=com.transsion.gamead&utm_medium=float&utm_term=online-app-key&utm_content=store&utm_campaign=none",
                Uri.decode(storeUri.getQueryParameter("referrer")));
        // A plain site URL gets only utm_source with the app key appended.
        assertEquals("https://example.com/site?utm_source=online-app-key", opened.get("site").getDataString());

        // Tapping the badge removes the float view; the five shows each gave shown, impression and
        // clicked, and the close adds one dismissed.
        view.getCloseLayout().performClick();
        assertNull(activity.findViewById(R.id.float_ad));
        assertEquals(String.join(",", Collections.nCopies(5, "shown,impression,clicked")) + ",dismissed",
                String.join(",", listener.events));
        assertNotNull(findLog("Athena", "action_module=clicked", "element_id=web"));
        assertNotNull(findLog("Athena", "action_module=open", "result_status=start", "element_id=store"));
        assertNotNull(findLog("Athena", "action_module=open", "result_status=success", "element_id=site", "value=https://example.com/site"));
        assertNotNull(findLog("Athena", "action_module=render", "result_status=webview", "element_id=web"));
        assertNotNull(findLog("Athena", "action_module=render", "result_status=twa", "element_id=twa"));
        assertNotNull(findLog("Athena", "action_module=pullup", "result_status=start", "element_id=app"));
        assertNotNull(findLog("Athena", "action_module=closed", "element_id=" + last));
    }
}
