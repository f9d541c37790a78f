/*
 * Maps each qualifying interface to the set of objects implementing it, for the tracker proxies to
 * look up. register walks an object's class and superclasses, collects each interface,
 * superinterfaces included, whose own declared methods all return void, caches that list per
 * concrete class, then adds the object to each interface's set. getObservers hands out a copy of
 * one set and unregister removes an object from all sets. The interface cache is guarded by this
 * object's monitor and the map by the read/write lock.
 */
package com.transsion.gamecore.track;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class TrackerObserverRegistry {

    private final SimpleArrayMap<Class<?>, ArraySet<Object>> observersByType = new SimpleArrayMap<>(4);
    private final ReentrantReadWriteLock.WriteLock writeLock;
    private final ReentrantReadWriteLock.ReadLock readLock;

    /**
     * Holds only non-empty lists, so a class with no qualifying interface is rescanned on every
     * register call.
     */
    private final SimpleArrayMap<Class<?>, List<Class<?>>> interfacesCache;

    TrackerObserverRegistry() {
        ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
        writeLock = rwl.writeLock();
        readLock = rwl.readLock();
        interfacesCache = new SimpleArrayMap<>();
    }

    /**
     * Checks only methods declared on the type itself, so inherited ones don't count, and a type
     * with none returns false; register passes false for throwUnexpected, so a non-void method
     * just excludes that interface.
     */
    private boolean hasOnlyVoidMethods(Class<?> handlerClass, boolean throwUnexpected) {
        Method[] publicMethods = handlerClass.getDeclaredMethods();
        if (publicMethods == null || publicMethods.length == 0) {
            return false;
        }
        for (Method m : publicMethods) {
            Class<?> p = m.getReturnType();
            if (p != void.class) {
                if (throwUnexpected) {
                    throw new UnsupportedOperationException("class<" + handlerClass.getName() + "> method " + m + " return type is " + p + ". but only support void return type");
                }
                return false;
            }
        }
        return true;
    }

    void unregister(Object trackData) {
        if (trackData == null) return;
        writeLock.lock();
        int size = observersByType.size();
        for (int i = 0; i < size; i++) {
            ArraySet set = observersByType.valueAt(i);
            // Emptied sets stay in the map; getObservers still returns null for them because their
            // size is 0.
            set.remove(trackData);
        }
        writeLock.unlock();
    }

    private void collectVoidInterfaces(List<Class<?>> result, Class<?> base, boolean throwUnexpected) {
        // Example: a class implementing TrackerChannel and TrackerMcc yields both; an interface
        // reachable along two paths can be added twice, which set.add in register absorbs.
        if (base.isInterface() && hasOnlyVoidMethods(base, throwUnexpected)) {
            result.add(base);
        }
        Class<?>[] interfaces = base.getInterfaces();
        if (interfaces != null && interfaces.length != 0) {
            for (Class<?> i : interfaces) {
                collectVoidInterfaces(result, i, throwUnexpected);
            }
        }
    }

    void register(@NonNull Object trackInfo) {
        Class<?> trackInfoType = trackInfo.getClass();
        List<Class<?>> observableInterfaces;
        synchronized (this) {
            observableInterfaces = interfacesCache.get(trackInfoType);
            if (observableInterfaces == null) {
                observableInterfaces = new ArrayList<>();
                Class<?> cursor = trackInfoType;
                // Superclasses are walked too, so interfaces implemented by a parent class also
                // count.
                while (cursor != null && cursor != Object.class) {
                    collectVoidInterfaces(observableInterfaces, cursor, false);
                    cursor = cursor.getSuperclass();
                }
                if (observableInterfaces.size() > 0) {
                    interfacesCache.put(trackInfoType, observableInterfaces);
                }
            }
        }
        if (observableInterfaces.isEmpty()) return;
        writeLock.lock();
        Iterator<Class<?>> iterator = observableInterfaces.iterator();
        while (iterator.hasNext()) {
            Class<?> c = iterator.next();
            int index = observersByType.indexOfKey(c);
            ArraySet<Object> set;
            if (index < 0) {
                set = new ArraySet<>(1);
                observersByType.put(c, set);
            } else {
                set = observersByType.valueAt(index);
            }
            set.add(trackInfo);
        }
        writeLock.unlock();
    }

    static Set getObservers(TrackerObserverRegistry registry, Class<?> clz) {
        registry.readLock.lock();
        ArraySet<Object> origin = registry.observersByType.get(clz);
        int size = origin == null ? 0 : origin.size();
        ArraySet<Object> observers = null;
        if (size > 0) {
            // Copied while the read lock is held so callers iterate without holding it; null means
            // no observers.
            observers = new ArraySet<>(origin);
        }
        registry.readLock.unlock();
        return observers;
    }

}
