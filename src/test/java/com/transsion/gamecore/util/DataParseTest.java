/*
 * Checks that DataParse encrypts request bodies in a form that CryptoUtils can decrypt with the
 * same first argument, and that it reads back what CryptoUtils encrypts. Without a public key,
 * requestFormat returns null. Once TestSupport.startBackend has run, requestFormat serialises
 * objects to JSON and passes strings through as they are. responseParse turns decrypted text back
 * into the requested type.
 */
package com.transsion.gamecore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.transsion.TestSupport;
import com.transsion.core.CoreUtil;
import com.transsion.gamecore.bean.ChannelSyncInfo;
import com.transsion.gamecore.bean.GcmEncryptResult;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class DataParseTest {

    @Test
    public void whatOneSideEncryptsTheOtherReads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoreUtil.init(app);
        // no public key means no request
        assertNull(DataParse.requestFormat("data"));
        TestSupport.startBackend().stop();
        ChannelSyncInfo info = new ChannelSyncInfo();
        info.gameId = "g1";
        info.platform = "aha";

        GcmEncryptResult result = DataParse.requestFormat(info);
        assertEquals("{\"gameId\":\"g1\",\"platform\":\"aha\"}", CryptoUtils.decrypt("order_sdk_01", result.requestFormat.param));
        assertEquals("plain", CryptoUtils.decrypt("order_sdk_01", DataParse.requestFormat("plain").requestFormat.param));
        // A null body gives a result whose param is null, not a null result.
        assertNull(DataParse.requestFormat(null).requestFormat.param);
        // a fresh IV each time
        assertNotEquals(GameSDKUtils.encrypt("same"), GameSDKUtils.encrypt("same"));

        ChannelSyncInfo parsed = DataParse.responseParse(ChannelSyncInfo.class, result.requestFormat.param, "url");
        assertEquals("g1", parsed.gameId);
        // For a String target, the decrypted text comes back unchanged, quotes included, without
        // JSON decoding.
        assertEquals("\"quoted\"", DataParse.responseParse(String.class, CryptoUtils.encrypt("order_sdk_01", "\"quoted\""), "url"));
        // Text that does not parse into the target class gives null rather than an exception.
        assertNull(DataParse.responseParse(ChannelSyncInfo.class, CryptoUtils.encrypt("order_sdk_01", "not json"), "url"));
        byte[] tampered = Base64.getDecoder().decode(CryptoUtils.encrypt("order_sdk_01", "x"));
        // Flipping one bit in the last byte must make decryption fail with an
        // IllegalStateException, so altered cipher text is rejected rather than returned.
        tampered[tampered.length - 1] ^= 1;
        try {
            DataParse.responseParse(String.class, Base64.getEncoder().encodeToString(tampered), "url");
            throw new AssertionError("a changed cipher text must not decrypt");
        } catch (IllegalStateException expected) {
        }
    }
}
