package com.transsion.gamead.impl.floatad;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.transsion.TestSupport;
import com.transsion.backend.BackendServer;
import com.transsion.game.datastore.sp.EncryptedSpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatAdListTest {

    @Test
    public void theListIsFetchedPageByPageSavedAndItsImagesCached() throws Exception {
        File kept = FloatRun.keptImage("b.png");
        File stale = FloatRun.keptImage("gone.png");
        // one ad a page, two in all; b's image is kept from an earlier run, a's is downloaded
        BackendServer backend = FloatRun.start(request -> FloatRun.page(2,
                FloatRun.ad(request.getInt("offset") == 1 ? "a" : "b", 3, 2, "https://example.com", null)));
        byte[] image = FloatRun.png();
        backend.serveFile("/img/a.png", image);
        File downloaded = new File(kept.getParentFile(), "a.png");
        TestSupport.waitFor(() -> downloaded.length() == image.length);
        backend.stop();

        List<String> requests = backend.requests("/game/ad/float/list");
        assertEquals(2, requests.size());
        for (int i = 0; i < 2; i++) {
            JSONObject request = new JSONObject(requests.get(i));
            assertEquals("online-app-key", request.getString("appKey"));
            assertEquals(i + 1, request.getInt("offset"));
            assertEquals(100, request.getInt("limit"));
        }
        JSONArray saved = new JSONArray(EncryptedSpUtil.getSecuritySp().getString("sp.key.image.list", null));
        assertEquals("a", saved.getJSONObject(0).getString("id"));
        assertEquals("b", saved.getJSONObject(1).getString("id"));
        assertTrue(kept.exists());
        assertFalse(stale.exists());
        assertNotNull(findLog("Athena", "action_module=request", "result_status=start", "element_id=2", "value=100"));
        assertNotNull(findLog("Athena", "action_module=request", "result_status=success", "value=true,1"));
    }
}
