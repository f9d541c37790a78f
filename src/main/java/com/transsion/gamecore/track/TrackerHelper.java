/*
 * Static entry point to one shared observer registry: objects register themselves, and getTracker
 * returns a new proxy for an interface that forwards each call to the objects registered under it.
 */
package com.transsion.gamecore.track;

import java.lang.reflect.Proxy;

public final class TrackerHelper {

    private static final TrackerObserverRegistry registry = new TrackerObserverRegistry();

    public static void addObserver(Object trackInfo) {
        registry.register(trackInfo);
    }

    public static <T> T getTracker(Class<T> clz) {
        if (!clz.isInterface()) {
            throw new IllegalArgumentException("only support interface clz");
        }
        return (T) Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, new TrackerInvocationHandler(registry));
    }

    public static void removeObserver(Object trackInfo) {
        registry.unregister(trackInfo);
    }

}
