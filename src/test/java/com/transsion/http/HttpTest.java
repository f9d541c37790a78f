/*
 * Robolectric tests that fix three contracts. A RequestCall builds its HttpCache from the static
 * HttpClient settings and returns a new cache once they change. URL keys percent-encode the URL
 * before hashing or comparing it. Download engines are shared instances. The first test leaves the
 * HttpClient statics at 4096 MB and 2 hours when it ends.
 */
package com.transsion.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.transsion.crypto.utils.Hex;
import com.transsion.http.cache.HttpCache;
import com.transsion.http.impl.IHttpCallback;
import com.transsion.http.request.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Test
    public void requestCallBuildsItsCacheFromTheSettings() {
        RequestCall call = new RequestCall(new RequestBuilder(RuntimeEnvironment.getApplication()));
        // The empty body compiles only because IHttpCallback leaves no method abstract.
        call.enqueue(new IHttpCallback() {
        });
        HttpCache cache = call.getCache();
        // The defaults are 100 MB, which is 104,857,600 bytes, and 10 days, which is 864,000,000
        // ms.
        assertEquals(100L * 1024 * 1024, cache.maxBytes);
        assertEquals(10L * 24 * 3600 * 1000, cache.maxAgeMs);
        HttpClient.cacheSizeMb = 4096;
        HttpClient.cacheAgeHours = 2;
        HttpCache sized = call.getCache();
        assertNotSame(cache, sized);
        // 4096 MB is 2^32 bytes. The long literal keeps this product from wrapping to 0 in int
        // arithmetic.
        assertEquals(4096L * 1024 * 1024, sized.maxBytes);
        // 2 h × 3600 × 1000 = 7,200,000 ms.
        assertEquals(7_200_000L, sized.maxAgeMs);
        assertSame(call.getRequest(), call.getRequest());
        // Without a context, getCache returns null.
        assertNull(new RequestCall(new RequestBuilder(null)).getCache());
    }

    @Test
    public void urlKeysDigestTheEncodedUrl() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The space in the path reaches the digest as %20.
        new UrlKey("http://h/a b?x=1").updateDigest(digest);
        assertEquals(Hex.hex(MessageDigest.getInstance("MD5").digest("http://h/a%20b?x=1".getBytes("UTF-8"))),
                Hex.hex(digest.digest()));
        assertEquals("http://h/a%20b?x=1", new UrlKey("http://h/a b?x=1").getUrl().toString());
        // Raw and pre-encoded forms of one URL give equal keys.
        assertEquals(new Md5UrlKey("http://h/a b"), new Md5UrlKey("http://h/a%20b"));
        assertNotEquals(new Md5UrlKey("http://h/a"), new Md5UrlKey("http://h/b"));
        // Equality also depends on the key type.
        assertNotEquals(new Md5UrlKey("http://h/a"), new UrlKey("http://h/a"));
    }

    @Test
    public void downloadEnginesAreSingletons() {
        // Whatever count is passed, both calls return one engine.
        assertSame(DownloadEngine.getEngine(2), DownloadEngine.getEngine());
        // Engines are told apart by the name, not by the number.
        assertSame(DownloadEngineEx.getEngine("pkg", 2), DownloadEngineEx.getEngine("pkg", 3));
        assertNotSame(DownloadEngineEx.getEngine("pkg", 2), DownloadEngineEx.getEngine("other", 2));
    }
}
