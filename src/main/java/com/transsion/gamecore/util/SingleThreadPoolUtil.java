/*
 * Wraps one static single-thread executor: execute runs a task with no handle, while submit
 * returns a Future for waiting or cancelling.
 */
package com.transsion.gamecore.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One background thread that runs the SDK's tasks in the order they are given.
 */
public class SingleThreadPoolUtil {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GameSDK-single");
        // Daemon, so this thread does not keep the JVM alive once other threads end.
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        // A task that throws ends the worker thread; the executor starts a new one for later
        // tasks.
        executor.execute(runnable);
    }

    public static Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
