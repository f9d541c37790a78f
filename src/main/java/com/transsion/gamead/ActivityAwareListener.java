/*
 * Callback for a single lifecycle event together with the activity it belongs to.
 */
package com.transsion.gamead;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

/**
 * Hears lifecycle events of activities that are not LifecycleOwners.
 */
interface ActivityAwareListener {
    void onActivityEvent(@NonNull Activity activity, @NonNull Lifecycle.Event event);
}
