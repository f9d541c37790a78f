/*
 * Runs background tasks, such as the GameAnalytics app-key read, on a shared pool that starts with
 * no threads and grows with no practical bound.
 */
package com.transsion.game.analytics;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GateWayExecutor {
    private static int threadCount;
    private static final ThreadPoolExecutor executor;
    static {
        long keepAliveTime = 60L;
        TimeUnit unit = TimeUnit.SECONDS;
        SynchronousQueue<Runnable> workQueue = new SynchronousQueue<>(); //创建一个无缓存的等待队列 (最大线程数必须很大 ，否则任务数量大于最大线程数会报错)
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread .setName("GateWay-" + threadCount ++);
                return thread;
            }
        };
        // Core size 0 with a SynchronousQueue hands each task to an idle thread or a new one;
        // threads idle for 60 seconds end, and new ones are named GateWay-0, GateWay-1 and so on.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, keepAliveTime, unit, workQueue, threadFactory);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
