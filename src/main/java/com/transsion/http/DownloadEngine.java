/*
 * Provides one process-wide DownloadEngine through double-checked locking on the volatile
 * instance. It locks on HttpClient.class, the same lock DownloadEngineEx uses.
 */
package com.transsion.http;

import com.transsion.core.pool.TranssionPoolExecutor;
import com.transsion.http.download.DownloadTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadEngine {
    private static volatile DownloadEngine instance;
    private final Map<Object, DownloadTask> activeCalls =
        Collections.synchronizedMap(new HashMap<Object, DownloadTask>());

    private DownloadEngine(int requestCount) {
        // A fixed pool of requestCount threads with an unbounded queue, so extra tasks wait rather
        // than being rejected; a requestCount below 1 makes this constructor throw
        // IllegalArgumentException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(requestCount,
            requestCount, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    }

    /**
     * requestCount counts only on the call that creates the instance; later calls, with any count
     * or none, get that same engine.
     */
    public static DownloadEngine getEngine(int requestCount) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new DownloadEngine(requestCount);
                }
            }
        }
        return instance;
    }

    private DownloadEngine() {
        TranssionPoolExecutor.newSourceExecutor();
    }

    public static DownloadEngine getEngine() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new DownloadEngine();
                }
            }
        }
        return instance;
    }
}
