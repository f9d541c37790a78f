/*
 * Takes its context from the builder; the package-private constructor means RequestBuilder.build
 * is how one is made.
 */
package com.transsion.http.request;

import android.content.Context;

/**
 * A request as its builder made it.
 */
public class Request {
    private final Context context;

    Request(RequestBuilder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }
}
