/*
 * Opens web URLs as Trusted Web Activities. open checks that the string parses to a hierarchical
 * URI with an http-style scheme, then hands the launch to ThreadDispatcher. launchTwa builds a
 * TwaLauncher, attaches a TwaCallback that logs navigation and quality-enforcement callbacks, and
 * runs the caller's callback whether the launch completes or throws. Empty or rejected URLs return
 * without running the callback.
 */
package com.transsion.gamead.twa;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.trusted.TrustedWebActivityIntentBuilder;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.androidbrowserhelper.trusted.QualityEnforcer;
import com.google.androidbrowserhelper.trusted.SharedPreferencesTokenStore;
import com.google.androidbrowserhelper.trusted.TwaLauncher;
import com.transsion.core.CoreUtil;
import com.transsion.gamead.thread.ThreadDispatcher;

import java.lang.ref.WeakReference;

public class H5Entrance {
    /**
     * open twa url
     */
    public static void open(@NonNull String url, @NonNull Activity activity, @Nullable Runnable callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean isValidUrl = false;
        Uri uri = Uri.parse(url);
        if (uri != null) {
            String scheme = uri.getScheme();
            // The scheme only has to start with "http", which also covers "https"; an opaque URI
            // such as "about:blank" fails isHierarchical and is dropped.
            isValidUrl = uri.isHierarchical() && !TextUtils.isEmpty(scheme)
                    && (scheme.startsWith("http") || scheme.startsWith("https"));
        }
        if (isValidUrl) {
            TrustedWebActivityIntentBuilder builder = new TrustedWebActivityIntentBuilder(uri);
            // The activity serves as launch context; the package name is passed as null and the
            // request code is fixed.
            openTwaAsync(builder, null, 96375, activity, callback);
        }
    }

    public static void openTwaAsync(@NonNull final TrustedWebActivityIntentBuilder builder, @Nullable String packageName, final int requestCode, @NonNull final Context context,
                    @Nullable final Runnable callback) {
        // All arguments are captured by the lambda, so the launch runs whenever ThreadDispatcher
        // executes it.
        ThreadDispatcher.execute(() -> launchTwa(context, packageName, requestCode, builder, callback));
    }

    private static void launchTwa(Context context, String packageName, int requestCode, TrustedWebActivityIntentBuilder builder, final Runnable callback) {
        // The token store is built on the app-wide context from CoreUtil rather than the launching
        // context.
        TwaLauncher launcher = new TwaLauncher(context, packageName, requestCode, new SharedPreferencesTokenStore(CoreUtil.getContext()));
        try {
            // No splash strategy is passed; the final Runnable is the launch-completion hook,
            // which logs the URI and then runs the caller's callback.
            launcher.launch(builder, new TwaCallback(context, builder.getUri()), null, new Runnable() {
                @Override
                public void run() {
                    Log.d("H5Entrance", "url-> " + builder.getUri() + " is already open.");
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        } catch (Exception e) {
            builder.getUri();
            // A failing launch still runs the caller's callback, so a caller waiting on it is
            // released on both paths.
            if (callback != null) {
                callback.run();
            }
        }
    }

    static class TwaCallback extends QualityEnforcer {

        /**
         * Held weakly so the callback, which the launcher keeps for the session, does not keep the
         * launching Activity reachable.
         */
        private final WeakReference<Context> contextRef;

        public TwaCallback(Context context, Uri uri) {
            this.contextRef = new WeakReference<>(context);

        }

        /**
         * Formats keys in keySet order as "{key: value, ...}", e.g. a=1 and b=x give "{a: 1, b:
         * x}"; a null or empty bundle gives "{}".
         */
        static private String describeBundle(Bundle bundle) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            boolean firstTime = true;
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (!firstTime) {
                        sb.append(", ");
                    }
                    firstTime = false;

                    sb.append(key).append(": ").append(bundle.get(key));
                }
            }

            sb.append("}");
            return sb.toString();
        }

        @Override
        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
            Context context = contextRef.get();
            String message;
            switch (navigationEvent) {
                case NAVIGATION_STARTED:
                    message = " NAVIGATION_STARTED";
                    Log.d("H5Entrance", message + "  bundle info is -> " + describeBundle(extras));
                    break;
                case NAVIGATION_FINISHED:
                    message = " NAVIGATION_FINISHED";
                    Log.d("H5Entrance", message + "  bundle info is -> " + describeBundle(extras));
                    break;
                case NAVIGATION_FAILED:
                    message = " NAVIGATION_FAILED";
                    Log.d("H5Entrance", message + "  bundle info is -> " + describeBundle(extras));
                    break;
                case NAVIGATION_ABORTED:
                    message = " NAVIGATION_ABORTED";
                    Log.d("H5Entrance", message + "  bundle info is -> " + describeBundle(extras));
                    break;
                case TAB_SHOWN:
                    message = " TAB_SHOWN";
                    Log.d("H5Entrance", message + "  bundle info is -> " + describeBundle(extras));
                    break;
                case TAB_HIDDEN:
                    message = " TAB_HIDDEN";
                    Log.d("H5Entrance", message + "  bundle info is -> " + describeBundle(extras));
                    break;
                default:
                    break;
            }

        }

        @Nullable
        @Override
        public Bundle extraCallbackWithResult(@NonNull String callbackName, @Nullable Bundle args) {
            Log.d("H5Entrance", " extraCallbackWithResult  Bundle info is " + describeBundle(args));

            // Without a "crash_reason" the reply is Bundle.EMPTY; with one, the
            // "quality_enforcement.crash" callback gets success=true and the reason is logged,
            // while any other callback name gets an empty new Bundle.
            String message = args == null ? null : args.getString("crash_reason");
            if (message == null) {
                return Bundle.EMPTY;
            }
            Bundle result = new Bundle();
            if (callbackName.equals("quality_enforcement.crash")) {
                result.putBoolean("success", true);
                Log.d("H5Entrance", " CRASH  message is -> " + message);
            }
            return result;
        }

    }

    static class LifecycleTWAWrapper implements LifecycleEventObserver {

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_DESTROY)) {
                throw null;
            }
        }
    }

}
