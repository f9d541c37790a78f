/*
 * Checks the HTTP plumbing against a MockWebServer, and checks the host choice. Requests built by
 * RetrofitHelper carry the package name and every header stored in HeaderDynamicInterceptor, and
 * Retrofit instances are reused for the same base URL. HostEnv.getHost picks a host from a system
 * property named after the package and caches the result, so hostFor clears that cache before
 * every read.
 */
package com.transsion.gamecore.httprequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.transsion.gamecore.GameCoreInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHelperTest {

    /**
     * A minimal endpoint, used only to send one GET through the helper.
     */
    interface PingApi {
        @GET("api/v1/ping")
        Call<ResponseBody> ping();
    }

    @Test
    public void requestsCarryThePackageAndAddedHeaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setProductId("test"));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("pong"));
        server.start();
        String baseUrl = server.url("/").toString();

        // add returns the previous value for the key: null the first time, then the replaced 1.
        // The request later carries the latest value, 2.
        assertNull(HeaderDynamicInterceptor.add("X-Game", "1"));
        assertEquals("1", HeaderDynamicInterceptor.add("X-Game", "2"));
        // The same base URL gives back the very same Retrofit instance.
        assertSame(RetrofitHelper.getRetrofit(baseUrl), RetrofitHelper.getRetrofit(baseUrl));
        assertEquals("pong", RetrofitHelper.create(PingApi.class, baseUrl).ping().execute().body().string());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/ping", request.getPath());
        assertEquals(app.getPackageName(), request.getHeader("X-PackageName"));
        assertEquals("2", request.getHeader("X-Game"));
        server.shutdown();
    }

    @Test
    public void hostFollowsTheEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setProductId("test"));
        System.setProperty("gslb.pay.host.example", "http://127.0.0.1:9");
        // The property name is debug, then the package name, then .host, with no separator after
        // debug.
        String property = "debug" + app.getPackageName() + ".host";

        // An empty value and an unknown value both map to the test host. debug maps to the dev
        // host, and release maps to the value of the gslb.pay.host.example system property.
        assertEquals("https://pay-test.host.example", hostFor(property, ""));
        assertEquals("https://pay-dev.host.example", hostFor(property, "debug"));
        assertEquals("http://127.0.0.1:9", hostFor(property, "release"));
        assertEquals("https://pay-test.host.example", hostFor(property, "other"));
    }

    private static String hostFor(String property, String env) {
        // Without clearing the cached host through reflection, getHost would return the first
        // result on every call.
        ReflectionHelpers.setStaticField(HostEnv.class, "cachedHost", null);
        ShadowSystemProperties.override(property, env);
        return HostEnv.getHost();
    }
}
