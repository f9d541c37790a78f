/*
 * Builds its Request once from a RequestBuilder, hands itself to its own Dispatcher on enqueue,
 * and builds an HttpCache sized from HttpClient settings.
 */
package com.transsion.http;

import com.transsion.http.cache.CacheBuilder;
import com.transsion.http.cache.HttpCache;
import com.transsion.http.dispatch.Dispatcher;
import com.transsion.http.request.Request;
import com.transsion.http.request.RequestBody;
import com.transsion.http.request.RequestBuilder;
import com.transsion.http.impl.IHttpCallback;

public class RequestCall {
    private final Request request;
    private HttpCache cache;
    private Dispatcher dispatcher;

    public RequestCall(RequestBuilder newBuilder) {
        this.request = newBuilder.build();
        dispatcher = new Dispatcher();
    }

    public void enqueue(IHttpCallback httpCallback) {
        dispatcher.dispatch(this, httpCallback);
    }

    public Request getRequest() {
        return request;
    }

    public RequestBody getRequestBody() {
        return new RequestBody(request);
    }

    public HttpCache getCache() {
        // A new cache is built on every call when the request has a context; without one, the last
        // built cache, or null, is returned.
        if (request.getContext() != null) {
            CacheBuilder cacheBuilder = new CacheBuilder(request.getContext());
            int cacheSize = HttpClient.cacheSizeMb;
            // Non-positive settings fall back to defaults: cacheSizeMb 0 gives 100 MB, or
            // 104,857,600 bytes, and 20 gives 20,971,520; the long literals keep the products out
            // of int overflow.
            long maxBytes = cacheSize > 0 ? cacheSize * 1024L * 1024 : 100 * 1024 * 1024L;
            int cacheAge = HttpClient.cacheAgeHours;
            // cacheAgeHours 2 gives 7,200,000 ms; 0 gives ten days, or 864,000,000 ms.
            long age = cacheAge > 0 ? cacheAge * 3600L * 1000 : 10 * 24 * 3600 * 1000L;
            cache = cacheBuilder.build(maxBytes, age);
        }
        return cache;
    }
}
