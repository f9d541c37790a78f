// Stand-in for the maker's core library (not served here): only the members this SDK calls.
package com.transsion.core.log;

import android.util.Log;

public class ObjectLogUtils {
    private final String tag;
    private final boolean logEnabled;
    private final Config config = new Config();

    private ObjectLogUtils(Builder builder) {
        tag = builder.tag;
        logEnabled = builder.logEnabled;
        config.debug = builder.debugEnabled;
    }

    public Config config() {
        return config;
    }

    public void log(Object message) {
        print(Log.INFO, message);
    }

    public void debug(Object message) {
        if (config.debug) {
            print(Log.DEBUG, message);
        }
    }

    public void info(Object message) {
        print(Log.INFO, message);
    }

    public void warn(Object message) {
        print(Log.WARN, message);
    }

    public void error(Object message) {
        print(Log.ERROR, message);
    }

    public void logError(Object message) {
        print(Log.ERROR, message);
    }

    /** Logs at info level. */
    public void c(Object message) {
        print(Log.INFO, message);
    }

    /** Logs at error level. */
    public void e(Object message) {
        print(Log.ERROR, message);
    }

    private void print(int priority, Object message) {
        if (logEnabled) {
            Log.println(priority, tag, String.valueOf(message));
        }
    }

    public static class Config {
        private boolean debug;

        public Config setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }

    public static class Builder {
        private String tag = "";
        private boolean logEnabled = true;
        private boolean debugEnabled;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public ObjectLogUtils build() {
            return new ObjectLogUtils(this);
        }
    }
}
