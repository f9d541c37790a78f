// Stand-in for Google Mobile Ads (not served here): only the members this SDK calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    private AdRequest() {
    }

    /**
     * No device is registered as a test device here, so this is always false.
     */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
