/*
 * Launches TwaActivity with a game address, an app id and an orientation, and checks that it
 * finishes at once. It then reads the VIEW intent it started to confirm the exact address: the
 * page's own query, then the OneID uuid, the package name, the orientation and the tracking
 * parameters.
 */
package com.transsion.gamead.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.transsion.TestSupport;
import com.transsion.gamead.GameRun;
import com.transsion.sdk.oneid.OneID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwaActivityTest {

    @Test
    public void opensTheGamePageWithOneIdPackageAndOrientation() throws Exception {
        GameRun.start("partner", true).stop();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TwaActivity.class).putExtra("gamesdk_url", "https://game.example/play?id=7")
                .putExtra("appId", "app-1").putExtra("orientation", 1);
        // The activity is already finishing after setup; the page intent is polled for afterwards
        // because it may be started later.
        assertTrue(Robolectric.buildActivity(TwaActivity.class, intent).setup().get().isFinishing());

        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Uri url = shadowOf(app).getNextStartedActivity().getData();
        // The expected uuid comes from the same OneID call, so the check doesn't depend on its
        // value. id=7 stays first, and the rest follow it, joined with &.
        assertEquals("https://game.example/play?id=7&uuid=" + OneID.instance().getId(3622) + "&pkg=" + app.getPackageName()
                + "&orientation=1&t=twa&utm_source=app-1&appKeyFrom=app-1&shortcut=0", url.toString());
    }
}
