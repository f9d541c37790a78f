/*
 * Drives the float-ad list through three request rounds against a backend whose reply is held
 * until the game's listener is registered. The first round fetches two one-ad pages, downloads the
 * missing image, keeps an image from an earlier run and deletes one that no ad names. The saved
 * list and request bodies are then checked. A second round brings an ad whose image is first
 * missing and then not an image, and a third gets an empty list. Throughout, the load listener
 * hears loaded only once.
 */
package com.transsion.gamead.impl.floatad;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.transsion.TestSupport;
import com.transsion.backend.BackendServer;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatAdListTest {

    @Test
    public void theListIsFetchedPageByPageSavedAndItsImagesCached() throws Exception {
        File kept = FloatRun.keptImage("b.png");
        File stale = FloatRun.keptImage("gone.png");
        // the earlier run also left 102 old ads with images, two over the 100 kept: x0, the oldest,
        // was never shown, the others were. The device has room to spare
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        JSONArray old = new JSONArray();
        for (int i = 0; i < 102; i++) {
            // showed is false only for x0, and lastModified grows with i, so x0 also has the
            // oldest image.
            old.put(FloatRun.ad("x" + i, 3, 2, null, null).put("showed", i > 0));
            FloatRun.keptImage("x" + i + ".png").setLastModified((i + 1) * 1000L);
        }
        // Seeded under the same preferences and key that are read back below through
        // EncryptedSpUtil.
        RuntimeEnvironment.getApplication().getSharedPreferences("game_sdk_security", 0).edit()
                .putString("sp.key.image.list", old.toString()).commit();
        // one ad a page, two in all; b's image is kept from an earlier run, a's is downloaded.
        // Asked again, the server adds c but has not c's image; asked once more, it has no ads
        String[] ids = {"a", "b", "c"};
        CountDownLatch asked = new CountDownLatch(1);
        BackendServer backend = FloatRun.start(request -> {
            // Blocks the backend's reply until countDown, so the listener is in place before any
            // ad arrives.
            asked.await();
            int offset = request.getInt("offset");
            // Offsets 1 and 2 answer a and b with total 2, offset 3 answers c with total 3, and
            // any higher offset gets an empty page with total 0.
            return offset > 3 ? FloatRun.page(0)
                    : FloatRun.page(offset < 3 ? 2 : 3, FloatRun.ad(ids[offset - 1], 3, 2, "https://example.com", null));
        });
        byte[] image = FloatRun.png();
        backend.serveFile("/img/a.png", image);
        // the game's float view listens before the list is answered
        GameRun.Listener listener = new GameRun.Listener();
        AdHelper.loadFloat(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        // loadFloat has registered its listener on the cache once this list is non-empty.
        TestSupport.waitFor(() -> !AdCache.getInstance().listeners.isEmpty());
        asked.countDown();
        File downloaded = new File(kept.getParentFile(), "a.png");
        // Reaching the full length means a.png was downloaded into the image folder next to b.png.
        TestSupport.waitFor(() -> downloaded.length() == image.length);
        TestSupport.waitFor(() -> findLog("Athena", "action_module=load", "result_status=success", "element_id=a") != null);

        List<String> requests = backend.requests("/game/ad/float/list");
        assertEquals(2, requests.size());
        for (int i = 0; i < 2; i++) {
            JSONObject request = new JSONObject(requests.get(i));
            assertEquals("online-app-key", request.getString("appKey"));
            assertEquals(i + 1, request.getInt("offset"));
            assertEquals(100, request.getInt("limit"));
        }
        JSONArray saved = new JSONArray(EncryptedSpUtil.getSecuritySp().getString("sp.key.image.list", null));
        // The 102 old entries plus a and b make 104, but 102 are saved with a and b last, so 100
        // older entries stay ahead of them.
        assertEquals(102, saved.length());
        assertEquals("a", saved.getJSONObject(100).getString("id"));
        assertEquals("b", saved.getJSONObject(101).getString("id"));
        assertTrue(kept.exists());
        // gone.png matches no ad and is removed, while b.png is reused.
        assertFalse(stale.exists());
        assertNotNull(findLog("Athena", "action_module=request", "result_status=start", "element_id=2", "value=100"));
        assertNotNull(findLog("Athena", "action_module=request", "result_status=success", "value=true,1"));

        // asked again, as on a network change: c's image is not found, then not an image
        AdCache.getInstance().requestAds();
        // c.png is not served yet, so its download fails with 404. No call is made before the next
        // wait, so the test expects the download to be tried again, this time on bytes that are
        // not an image.
        TestSupport.waitFor(() -> findLog("Athena", "action_module=load", "element_id=c", "error=HTTP 404") != null);
        backend.serveFile("/img/c.png", "gone".getBytes());
        TestSupport.waitFor(() -> findLog("Athena", "action_module=load", "element_id=c", "error=not image") != null);
        // asked once more: no ads is a whole list, not a page to ask past
        AdCache.getInstance().requestAds();
        // One Float: all cached line per round, three rounds in all.
        TestSupport.waitFor(() -> TestSupport.logs("GameSDK").stream().filter(l -> l.startsWith("Float: all cached")).count() == 3);
        backend.stop();
        assertEquals(4, requests.size());
        assertNull(findLog("Athena", "action_module=load", "result_status=success", "element_id=c"));
        assertEquals(List.of("loaded"), listener.events);
    }
}
