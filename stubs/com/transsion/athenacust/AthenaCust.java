// Stand-in for the Athena analytics SDK (not served here): only the members this SDK calls.
// It is the collector of this project: a submitted event is written to the log under the tag
// "Athena" as "tid=<tid> event=<name> <params>".
package com.transsion.athenacust;

import android.os.Bundle;
import android.util.Log;

public class AthenaCust {
    private final String eventName;
    private final int tid;
    private final Bundle params = new Bundle();

    public AthenaCust(String eventName, int tid) {
        this.eventName = eventName;
        this.tid = tid;
    }

    /** Sets the event's parameters, with the extras, if any, added. */
    public AthenaCust a(Bundle params, Bundle extras) {
        if (params != null) {
            this.params.putAll(params);
        }
        if (extras != null) {
            this.params.putAll(extras);
        }
        return this;
    }

    /** Submits the event. */
    public void a() {
        Log.i("Athena", "tid=" + tid + " event=" + eventName + " " + params);
    }
}
