/*
 * Tracks the foreground activity in slot 0 of an array that the creator passes in and keeps, so
 * the creator sees each update. Started and resumed callbacks write the slot, and destroying that
 * same activity clears it.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class CurrentActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Only index 0 is read or written.
     */
    final Activity[] currentActivity;

    CurrentActivityTracker(final GameAdManager gameAdManager, final Activity[] currentActivity) {
        super();
        this.currentActivity = currentActivity;
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull final Activity activity) {
        // Only the current activity clears the slot; an older one destroyed later leaves it.
        if (currentActivity[0] == activity) {
            currentActivity[0] = null;
        }
    }

    @Override
    public void onActivityPaused(@NonNull final Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        // Started and resumed both overwrite the slot, so the last activity to come forward wins.
        currentActivity[0] = activity;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        currentActivity[0] = activity;
    }

    @Override
    public void onActivityStopped(@NonNull final Activity activity) {
    }
}
