/*
 * Carries a context into Request; build makes a new Request on each call, so one builder can yield
 * several.
 */
package com.transsion.http.request;

import android.content.Context;

/**
 * Builds a Request; without a context the request has no cache.
 */
public class RequestBuilder {
    final Context context;

    public RequestBuilder(Context context) {
        this.context = context;
    }

    public Request build() {
        return new Request(this);
    }
}
