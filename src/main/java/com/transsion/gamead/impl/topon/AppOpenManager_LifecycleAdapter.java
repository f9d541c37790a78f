/*
 * Relays process lifecycle events to an AppOpenManager through androidx.lifecycle's
 * GeneratedAdapter interface, routing only ON_START to onStart. When a MethodCallsLogger is
 * supplied, the logger must approve the call first.
 */
package com.transsion.gamead.impl.topon;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final AppOpenManager manager;

    AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The manager has no ON_ANY handler, so this pass does nothing.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            // Without a logger, the call is made directly.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.manager.onStart();
                return;
            }
        }

    }
}
