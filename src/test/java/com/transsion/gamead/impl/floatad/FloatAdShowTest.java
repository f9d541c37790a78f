/*
 * Follows one float ad from a show asked for before the list is answered, through its removal, to
 * a second show. The backend holds its one-ad reply until loadFloat's listener is on the cache and
 * showFloat has been called, so that show first reports not ready and then shows once the image
 * has loaded. The test then checks where and what the view shows, closes it, shows again with
 * showFloatWhenLoaded, and checks the Athena logs and a show with nowhere to go.
 */
package com.transsion.gamead.impl.floatad;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.transsion.TestSupport;
import com.transsion.backend.BackendServer;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.FloatView;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatAdShowTest {

    @Test
    public void aShowWaitsForTheImageThenTheAdIsInTheGivenPlaceUntilClosed() throws Exception {
        CountDownLatch asked = new CountDownLatch(1);
        BackendServer backend = FloatRun.start(request -> {
            asked.await();
            return FloatRun.page(1, FloatRun.ad("a", 3, 2, "https://example.com", null));
        });
        backend.serveFile("/img/a.png", FloatRun.png());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener listener = new GameRun.Listener();
        // -1 fills both sides and BOTTOM sets the gravity; this same object is expected on the
        // float view's parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1, Gravity.BOTTOM);
        AdHelper.loadFloat(activity, listener);
        // the list is answered once loadFloat's view listens to the cache and showFloat waits
        TestSupport.waitFor(() -> !AdCache.getInstance().listeners.isEmpty());
        AdHelper.showFloat(activity, params, listener);
        asked.countDown();
        // Waiting for impression means the delayed show has completed.
        TestSupport.waitFor(() -> listener.events.contains("impression"));
        backend.stop();

        FloatView view = activity.findViewById(R.id.float_ad);
        assertSame(params, ((View) view.getParent()).getLayoutParams());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("a", view.getFloatAdInfo().id);
        // 8 is the width of the bitmap FloatRun.png encodes, so the downloaded image is what is
        // drawn.
        assertEquals(8, ((BitmapDrawable) view.getAdView().getDrawable()).getBitmap().getWidth());
        AdHelper.closeFloat(activity);
        assertNull(activity.findViewById(R.id.float_ad));
        // The image is cached now, so the ad is shown at once and the lookup right after needs no
        // wait.
        AdHelper.showFloatWhenLoaded(activity, params, listener);
        assertEquals("a", ((FloatView) activity.findViewById(R.id.float_ad)).getFloatAdInfo().id);
        // showFloat answers "not ready" at once, then shows when the image is there
        assertEquals(List.of("failedToShow -3 not ready", "loaded", "shown", "impression", "dismissed", "shown", "impression"),
                listener.events);
        assertNotNull(findLog("Athena", "action_module=load", "result_status=start", "element_id=a", "element_type=floatAd"));
        assertNotNull(findLog("Athena", "action_module=load", "result_status=success", "element_id=a"));
        // The early show is logged as a failure for lack of a cached ad.
        assertNotNull(findLog("Athena", "action_module=show", "result_status=fail", "error=noCache"));
        assertNotNull(findLog("Athena", "action_module=show", "result_status=start", "element_id=a", "adtype=3"));
        assertNotNull(findLog("Athena", "action_module=show", "result_status=success", "element_id=a"));
        assertNotNull(findLog("Athena", "action_module=closed", "element_id=a"));

        // an activity with no float container, and no params given: nowhere to show
        GameRun.Listener bare = new GameRun.Listener();
        AdHelper.showFloat(Robolectric.buildActivity(Activity.class).setup().get(), null, bare);
        TestSupport.waitFor(() -> !bare.events.isEmpty());
        assertEquals(List.of("failedToShow -3 not ready"), bare.events);
    }
}
