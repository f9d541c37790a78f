/*
 * Turns a Context into an HttpCache rooted at the "http" folder under getCacheDir; the limits are
 * passed through as given, without checks.
 */
package com.transsion.http.cache;

import android.content.Context;

import java.io.File;

/**
 * Builds the HTTP cache in the app's cache directory.
 */
public class CacheBuilder {
    private final Context context;

    public CacheBuilder(Context context) {
        this.context = context;
    }

    public HttpCache build(long maxBytes, long maxAgeMs) {
        return new HttpCache(new File(context.getCacheDir(), "http"), maxBytes, maxAgeMs);
    }
}
