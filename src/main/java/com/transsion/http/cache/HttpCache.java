/*
 * Immutable holder of a cache folder and its byte and age limits; the constructor is
 * package-private, so only code in this package, such as CacheBuilder, can make one.
 */
package com.transsion.http.cache;

import java.io.File;

/**
 * Where cached responses are kept, how many bytes at most and for how long.
 */
public class HttpCache {
    public final File directory;
    public final long maxBytes;
    public final long maxAgeMs;

    HttpCache(File directory, long maxBytes, long maxAgeMs) {
        this.directory = directory;
        this.maxBytes = maxBytes;
        this.maxAgeMs = maxAgeMs;
    }
}
