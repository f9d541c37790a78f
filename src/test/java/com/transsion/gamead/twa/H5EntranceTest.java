/*
 * Checks that H5Entrance opens a web game page as a Trusted Web Activity in the default browser.
 * installBrowser registers a fake browser package with an http VIEW activity, a Custom Tabs
 * service backed by the Browser stub, and a signing record, so that the Custom Tabs connection can
 * bind. The test opens a market: URL and then an https URL. It expects exactly one started
 * activity, for the https page, and one callback run on the thread named SingletonHandlerThread.
 */
package com.transsion.gamead.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import com.transsion.TestSupport;
import com.transsion.gamead.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class H5EntranceTest {

    @Test
    public void httpUrlOpensAsTrustedWebActivityInTheDefaultBrowser() throws Exception {
        // The backend is not needed for this test, so it is stopped right after the start.
        GameRun.start("partner", true).stop();
        // The browser is registered before open is called, because the launch is resolved against
        // the installed packages.
        installBrowser("com.example.browser");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A copy-on-write list, because the callback runs on a different thread from the test's.
        List<String> callbacks = new CopyOnWriteArrayList<>();
        Runnable callback = () -> callbacks.add(Thread.currentThread().getName());

        // A non-web scheme: the final null check shows that it starts no activity.
        H5Entrance.open("market://details?id=game", activity, callback);
        H5Entrance.open("https://game.example/play", activity, callback);
        // The launch happens asynchronously, so the test waits for the callback before it inspects
        // the started activities.
        TestSupport.waitFor(() -> !callbacks.isEmpty());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://game.example/play"), started.getData());
        assertEquals("com.example.browser", started.getPackage());
        // This extra, set to true, asks the browser to open the page as a Trusted Web Activity
        // rather than a plain Custom Tab.
        assertTrue(started.getBooleanExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the browser answers at once, so the launch and the callback run where the launch was queued
        assertEquals(List.of("SingletonHandlerThread"), callbacks);
    }

    /** A default browser with a Custom Tabs service, as the device's Chrome would be. */
    static void installBrowser(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        // Registers the activity as a handler of http VIEW intents in the default category, which
        // is the kind of filter a default-browser lookup matches.
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, view);
        ComponentName service = new ComponentName(pkg, pkg + ".Tabs");
        // The Custom Tabs connection action, limited to this package, is the intent a Custom Tabs
        // client binds with to reach the browser's service.
        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(pkg);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(bind.getAction()));
        // Gives the browser's package info a signing record, so that reads of its signatures find
        // one.
        SigningInfo signing = new SigningInfo();
        shadowOf(signing).setSignatures(new Signature[] {new Signature("0102")});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signingInfo = signing;
        // Binding with this intent hands back the Browser stub's binder directly, so no real
        // service is started.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, new Browser().onBind(bind));
        // With this flag, onServiceConnected runs inside bindService. The connection, the launch
        // and the callback therefore follow at once on the thread that queued the launch, which
        // the last assertion relies on.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /**
     * A Custom Tabs service stub in which every operation succeeds or returns null or 0, so
     * session setup never fails.
     */
    static class Browser extends CustomTabsService {
        @Override protected boolean warmup(long flags) { return true; }
        @Override protected boolean newSession(CustomTabsSessionToken session) { return true; }
        @Override protected boolean mayLaunchUrl(CustomTabsSessionToken s, Uri url, Bundle extras, List<Bundle> others) { return true; }
        @Override protected Bundle extraCommand(String name, Bundle args) { return null; }
        @Override protected boolean updateVisuals(CustomTabsSessionToken s, Bundle bundle) { return true; }
        @Override protected boolean requestPostMessageChannel(CustomTabsSessionToken s, Uri origin) { return true; }
        @Override protected int postMessage(CustomTabsSessionToken s, String message, Bundle extras) { return 0; }
        @Override protected boolean validateRelationship(CustomTabsSessionToken s, int relation, Uri origin, Bundle extras) { return true; }
        @Override protected boolean receiveFile(CustomTabsSessionToken s, Uri uri, int purpose, Bundle extras) { return true; }
    }
}
