/*
 * Handler behind each TrackerHelper proxy: a call on an interface method is replayed on the
 * observers registered for that method's declaring interface, and the proxy returns null, which
 * suits the void-only interfaces the registry accepts.
 */
package com.transsion.gamecore.track;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;

class TrackerInvocationHandler implements InvocationHandler {

    final TrackerObserverRegistry registry;

    TrackerInvocationHandler(TrackerObserverRegistry registry) {
        this.registry = registry;
    }

    @Nullable
    @Override
    public Object invoke(Object proxy, Method method, @Nullable Object[] args) throws Throwable {
        Class<?> targetInterface = method.getDeclaringClass();
        //equal toString hashcode 不需要处理
        if (targetInterface == Object.class) {
            return method.invoke(this, args);
        }
        // getObservers returns a copy, so observers can register or unregister during the loop
        // without disturbing it.
        Set observers = TrackerObserverRegistry.getObservers(registry, targetInterface);
        int observerCount = observers == null ? 0 : observers.size();
        if (observerCount > 0) {
            Iterator iterator = observers.iterator();
            while (iterator.hasNext()) {
                Object runner = iterator.next();
                method.invoke(runner, args);
            }
        }
        return null;
    }

}
