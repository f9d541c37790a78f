/*
 * Forwards only activity destruction to one ActivityAwareListener; every other callback has an
 * empty body. Callbacks registered this way fire for every activity in the app, whether or not it
 * is a LifecycleOwner, so the listener itself must pick the activities it cares about.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

/**
 * Application-wide callbacks that pass each activity's destruction on as ON_DESTROY.
 */
class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityAwareListener listener;

    ActivityLifecycleCallbacks(final ActivityAwareListener listener) {
        this.listener = listener;
    }

    /**
     * Empty, like the other callbacks below: only destruction is passed on.
     */
    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) {
        // Passes the platform's destroy callback on as Lifecycle.Event.ON_DESTROY, so the listener
        // can treat these activities like lifecycle-aware ones.
        listener.onActivityEvent(activity, Lifecycle.Event.ON_DESTROY);
    }
}
