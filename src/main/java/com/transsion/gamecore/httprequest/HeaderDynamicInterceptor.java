/*
 * Adds a shared, changeable set of headers to each request that passes through the single
 * interceptor instance. Callers store headers through the static add method, which writes under
 * the write lock. intercept copies every stored pair onto the outgoing request under the read
 * lock, so a header change applies to the next request without rebuilding any client.
 */
package com.transsion.gamecore.httprequest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderDynamicInterceptor implements Interceptor {

    private static volatile HeaderDynamicInterceptor instance;

    /**
     * Keyed by header name, so adding the same name again replaces its value instead of creating a
     * second entry.
     */
    private final SimpleArrayMap<String, String> headers = new ArrayMap<>();
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;

    private HeaderDynamicInterceptor() {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    static HeaderDynamicInterceptor getInstance() {
        HeaderDynamicInterceptor localRef = instance;
        if (localRef == null) {
            synchronized (HeaderDynamicInterceptor.class) {
                localRef = instance;
                if (localRef == null) {
                    localRef = new HeaderDynamicInterceptor();
                    instance = localRef;
                }
            }
        }
        return localRef;
    }

    public static String add(String key, String value) {
        HeaderDynamicInterceptor interceptor = getInstance();
        interceptor.writeLock.lock();
        // Returns the previous value for this key, or null when the key was new.
        String result = interceptor.headers.put(key, value);
        interceptor.writeLock.unlock();
        return result;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Request.Builder newRequestBuilder = null;
        readLock.lock();

        int count = headers.size();

        // With no headers stored, the original request is passed on unchanged and no builder copy
        // is made.
        if (count > 0) {
            newRequestBuilder = request.newBuilder();
            for (int i = 0; i < count; i++) {
                // header() replaces any header of the same name already on the request, so stored
                // values override ones the caller set.
                newRequestBuilder.header(headers.keyAt(i), headers.valueAt(i));
            }
        }

        readLock.unlock();

        return chain.proceed(newRequestBuilder != null ? newRequestBuilder.build() : request);
    }
}
