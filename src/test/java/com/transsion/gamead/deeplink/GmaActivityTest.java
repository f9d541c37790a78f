/*
 * Opens GmaActivity and checks four things: its WebView is registered with MobileAds, the page
 * loads with tracking parameters appended, a non-web address loads nothing, and remote debugging
 * is turned on only when the app is debuggable. The DebuggingWebView shadow replaces the static
 * WebView.setWebContentsDebuggingEnabled so that call can be observed.
 */
package com.transsion.gamead.deeplink;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GmaActivityTest.DebuggingWebView.class)
public class GmaActivityTest {

    @Test
    public void showsTheGamePageInARegisteredWebView() throws Exception {
        GameRun.start("partner", true).stop();
        Intent intent = new Intent().putExtra("gamesdk_url", "https://game.example/play").putExtra("appId", "app-1");
        GmaActivity page = Robolectric.buildActivity(GmaActivity.class, intent).setup().get();

        WebView webView = page.findViewById(R.id.webView);
        // The log carries the WebView's resource id, tying the registration to this view.
        assertNotNull(findLog("MobileAds", "registerWebView " + R.id.webView));
        String url = shadowOf(webView).getLastLoadedUrl();
        // The uuid varies, so only the prefix and suffix are fixed. With no orientation extra the
        // suffix carries orientation=2, and appId fills both utm_source and appKeyFrom.
        assertTrue(url, url.startsWith("https://game.example/play?uuid="));
        assertTrue(url, url.endsWith("&orientation=2&t=twa&utm_source=app-1&appKeyFrom=app-1&shortcut=0"));

        // only web pages load, and remote debugging is on only in a debuggable build
        page = Robolectric.buildActivity(GmaActivity.class,
                new Intent().putExtra("gamesdk_url", "market://details?id=game")).setup().get();
        // A market: address loads nothing, and the debugging call has not happened yet, so the
        // flag is still null.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(DebuggingWebView.enabled);
        // FLAG_DEBUGGABLE is set on the application's shared ApplicationInfo, and an intent
        // without any address is enough to reach the debugging call.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(GmaActivity.class, new Intent()).setup();
        assertTrue(DebuggingWebView.enabled);
    }

    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * Boxed so null means never called, distinct from false; static because the shadowed
         * method is static, and nothing here clears it.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }
}
