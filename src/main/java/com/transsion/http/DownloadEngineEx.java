/*
 * Keeps one DownloadEngineEx per installed-package key in a static synchronized map, created the
 * first time that key is requested.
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

public class DownloadEngineEx {
    private static Map<String, DownloadEngineEx> engines =
        Collections.synchronizedMap(new HashMap<String, DownloadEngineEx>());
    private final Map<Object, DownloadTask> activeCalls =
        Collections.synchronizedMap(new HashMap<Object, DownloadTask>());

    private DownloadEngineEx(int requestCount) {
        // A fixed pool of requestCount threads with an unbounded queue; a count below 1 throws
        // IllegalArgumentException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(requestCount,
            requestCount, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    }

    public static DownloadEngineEx getEngine(String installedPkg, int requestCount) {
        // Reading the map first lets an existing engine return without the lock; the second get
        // inside the lock stops two threads that both missed from creating two engines for one
        // key.
        DownloadEngineEx eng = engines.get(installedPkg);
        if (eng == null) {
            synchronized (HttpClient.class) {
                eng = engines.get(installedPkg);
                if (eng == null) {
                    // requestCount applies only when this key's engine is created; a null key is
                    // accepted by the HashMap.
                    eng = new DownloadEngineEx(requestCount);
                    engines.put(installedPkg, eng);
                }
            }
        }
        return eng;
    }

    private DownloadEngineEx() {
        TranssionPoolExecutor.newSourceExecutor();
    }
}
