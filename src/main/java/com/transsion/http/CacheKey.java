/*
 * Each key writes its identifying bytes into a supplied MessageDigest; CHARSET fixes UTF-8 for
 * turning strings into bytes.
 */
package com.transsion.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * A key of the HTTP cache, which feeds its bytes to a digest.
 */
public interface CacheKey {
    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);
}
