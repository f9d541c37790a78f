/*
 * One BackgroundHandler is built when the class loads and shared by every caller; execute only
 * posts, so the task runs later and never inside the call.
 */
package com.transsion.gamead.thread;

/**
 * Runs tasks one after another on the single BackgroundHandler thread.
 */
public class ThreadDispatcher {
    private static final BackgroundHandler backgroundHandler = new BackgroundHandler();

    public static void execute(Runnable runnable) {
        backgroundHandler.handler.post(runnable);
    }
}
