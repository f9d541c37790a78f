/*
 * Wraps an analytics failure as a checked exception that carries either a cause or a Bundle of
 * extras, never both. The static report method builds one from a message and a cause and hands it
 * straight to CrashMonitor's trackException.
 */
package com.transsion.analytics;

import android.os.Bundle;

public class AnalyticsException extends Exception {
    public static final int DEFAULT_CODE = 0;
    private final Bundle extras;
    private final String errorMessage;


    public AnalyticsException(String message, Throwable throwable) {
        super(message, throwable);
        this.errorMessage = message;
        this.extras = null;
    }

    public AnalyticsException(String message, Bundle extras) {
        super(message, null);
        this.errorMessage = message;
        this.extras = extras;
    }

    Bundle getExtras() {
        return this.extras;
    }

    String getErrorMessage() {
        return this.errorMessage;
    }

    public static void report(String message, Throwable throwable) {
        CrashMonitor.getInstance().trackException(new AnalyticsException(message, throwable));
    }
}
