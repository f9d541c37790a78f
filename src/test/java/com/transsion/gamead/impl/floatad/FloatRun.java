/*
 * Helpers for the float-ad tests: they start the SDK with a function answering the float list, and
 * build ad entries, list pages and PNG files that the tests serve or place on disk.
 */
package com.transsion.gamead.impl.floatad;

import android.graphics.Bitmap;

import com.transsion.backend.BackendServer;
import com.transsion.gamead.GameRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** GameRun.start with the float-ad list answered, and the list's parts. */
final class FloatRun {

    /**
     * Answers one float-list request body; it may throw, since the tests' answers block on
     * latches.
     */
    interface ListAnswer {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** Starts the SDK as a game does; the backend answers each float-ad list request with the function. */
    static BackendServer start(ListAnswer floatList) throws Exception {
        return GameRun.start("partner", true, backend -> backend.answer("/game/ad/float/list", request -> {
            // Checked exceptions from the answer are rethrown wrapped in RuntimeException, so a
            // failing answer surfaces through the backend's handler.
            try {
                return floatList.answer(new JSONObject(request)).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }));
    }

    /** An ad as the backend lists it, with its image at the stand-in's /img/{id}.png. */
    static JSONObject ad(String id, int adType, int screen, String downUrl, String pkg) throws Exception {
        // org.json drops a key whose value is null, so a null downUrl or package leaves that field
        // out; the image host comes from a system property.
        return new JSONObject().put("id", id).put("adType", adType).put("screen", screen).put("downUrl", downUrl)
                .put("packageName", pkg).put("imageUrl", System.getProperty("gslb.pay.host.example") + "/img/" + id + ".png");
    }

    /** A one-page list reply. */
    static JSONObject page(int total, JSONObject... ads) throws Exception {
        // total may differ from the number of ads in list, which the list test uses to drive
        // paging.
        return new JSONObject().put("status", 1).put("total", total).put("list", new JSONArray(ads));
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 8 by 4 pixels; FloatAdShowTest checks the width 8 on the drawn bitmap.
        Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Puts a file in the float-ad image folder, as one kept from an earlier run. */
    static File keptImage(String name) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "float_image");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        return file;
    }

    private FloatRun() {
    }
}
