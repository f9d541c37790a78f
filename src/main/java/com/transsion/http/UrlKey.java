/*
 * Cache key holding a percent-encoded URL that feeds a MessageDigest and can be parsed into a
 * java.net.URL on demand.
 */
package com.transsion.http;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class UrlKey implements CacheKey {
    private final String encodedUrl;
    private URL javaUrl;
    private volatile byte[] urlBytes;

    public UrlKey(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must be can not null or empty");
        }
        this.encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    public URL getUrl() throws MalformedURLException {
        // The URL is parsed once and reused. A string without a known protocol makes new URL throw
        // MalformedURLException, nothing is cached then, and the next call tries again.
        if (javaUrl == null) {
            javaUrl = new URL(encodedUrl);
        }
        return javaUrl;
    }

    @Override
    public String toString() {
        // Returns the encoded form, not the string passed to the constructor.
        return encodedUrl;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        if (urlBytes == null) {
            urlBytes = encodedUrl.getBytes(CacheKey.CHARSET);
        }
        messageDigest.update(urlBytes);
    }
}
