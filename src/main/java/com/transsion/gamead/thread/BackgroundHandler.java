/*
 * Starts one dedicated looper thread at construction and keeps a Handler bound to it for posting
 * work off the main thread.
 */
package com.transsion.gamead.thread;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {
    final Handler handler;

    public BackgroundHandler() {
        // Two or fewer cores get background priority; other devices keep priority 0, the default.
        int priority = isLowEndDevice() ? THREAD_PRIORITY_BACKGROUND : 0;
        HandlerThread handlerThread = new HandlerThread("SingletonHandlerThread", priority);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private static boolean isLowEndDevice() {
        int numCores = Runtime.getRuntime().availableProcessors();
        return numCores <= 2;
    }
}
