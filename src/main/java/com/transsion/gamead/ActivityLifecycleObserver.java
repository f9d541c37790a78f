/*
 * Keeps one ActivityHolder per live activity, holding that activity's banner and float ad
 * references, and drops the holder when the activity is destroyed. getHolder lazily creates the
 * shared observer and keys holders by the activity's identity hash. It watches for destruction
 * either through the activity's own Lifecycle or, for activities that are not LifecycleOwners,
 * through application-wide callbacks registered once. onStateChanged and onActivityEvent both
 * remove the holder on ON_DESTROY.
 */
package com.transsion.gamead;

import android.app.Activity;
import android.app.Application;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.transsion.gamead.impl.BannerAdApi;
import com.transsion.gamead.impl.floatad.FloatAdView;

public class ActivityLifecycleObserver implements LifecycleEventObserver, ActivityAwareListener {

    /**
     * Created lazily with double-checked locking in getHolder; volatile so that other threads see
     * the fully constructed object.
     */
    private static volatile ActivityLifecycleObserver instance;

    private final SparseArray<ActivityHolder> holders = new SparseArray<>(4);

    /**
     * Makes sure the application callbacks are registered only once per observer; the flag is
     * checked again under the observer's lock.
     */
    private volatile boolean callbacksRegistered;

    ActivityLifecycleObserver() {
    }

    static ActivityHolder getHolder(Activity activity) {
        ActivityLifecycleObserver observer = instance;
        if (null == observer) {
            synchronized (ActivityLifecycleObserver.class) {
                observer = instance;
                if (null == observer) {
                    observer = new ActivityLifecycleObserver();
                    instance = observer;
                }
            }
        }

        var key = System.identityHashCode(activity);
        var holder = observer.holders.get(key);
        if (null == holder) {
            holder = new ActivityHolder();
            boolean enabled;
            LifecycleOwner lifecycleOwner = null;
            if (activity instanceof LifecycleOwner) {
                lifecycleOwner = (LifecycleOwner) activity;
                // Every state except DESTROYED is at least INITIALIZED, so only an owner that is
                // already destroyed is rejected.
                enabled = lifecycleOwner.getLifecycle()
                        .getCurrentState()
                        .isAtLeast(Lifecycle.State.INITIALIZED);
            } else if (!activity.isFinishing() && !activity.isDestroyed()) {
                enabled = true;
                if (!observer.callbacksRegistered) {
                    synchronized (observer) {
                        if (!observer.callbacksRegistered) {
                            observer.callbacksRegistered = true;
                            // The application context is cast to Application, so it must be the
                            // app's Application instance.
                            Application application = (Application) activity.getApplicationContext();
                            // 非 LifecycleOwner 的 Activity 通过应用级回调跟踪销毁
                            application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks(observer));
                        }
                    }
                }
            } else {
                enabled = false;
            }
            // A rejected activity still gets a fresh holder, but the holder is not stored, so each
            // call returns a new empty one.
            if (enabled) {
                if (null != lifecycleOwner) {
                    lifecycleOwner.getLifecycle().addObserver(observer);
                }
                observer.holders.put(key, holder);
            }
        }
        return holder;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The observer is removed first so that the destroyed owner's lifecycle no longer
            // references it.
            source.getLifecycle().removeObserver(this);
            var key = System.identityHashCode(source);
            var index = holders.indexOfKey(key);
            if (index >= 0) {
                holders.removeAt(index);
            }

        }
    }

    @Override
    public void onActivityEvent(@NonNull Activity activity, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            var key = System.identityHashCode(activity);
            var index = holders.indexOfKey(key);
            if (index >= 0) {
                holders.removeAt(index);
            }
        }
    }

    static class ActivityHolder {
        volatile BannerAdApi pageAd;
        volatile FloatAdView floatAd;
    }
}
