/*
 * Cache key for a URL that feeds the percent-encoded URL into a MessageDigest and compares keys by
 * the MD5 of that encoded text.
 */
package com.transsion.http;

import android.net.Uri;
import android.text.TextUtils;

import com.transsion.game.datastore.util.MD5Utils;

import java.security.MessageDigest;

public class Md5UrlKey implements CacheKey {

    private final String encodedUrl;
    private volatile byte[] urlBytes;

    public Md5UrlKey(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must be can not null or empty");
        }
        // Characters in the allow list, including '%', stay unescaped, so a URL that is already
        // percent-encoded is not encoded twice.
        this.encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The bytes are cached lazily; two threads racing here compute equal arrays.
        if (urlBytes == null) {
            urlBytes = encodedUrl.getBytes(CacheKey.CHARSET);
        }
        messageDigest.update(urlBytes);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Md5UrlKey) {
            Md5UrlKey key = (Md5UrlKey) o;
            return MD5Utils.md5(encodedUrl).equals(MD5Utils.md5(key.encodedUrl));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal encoded strings give equal MD5s and equal hashes, which keeps equals and hashCode
        // consistent.
        return this.encodedUrl.hashCode() * 31;
    }

}
