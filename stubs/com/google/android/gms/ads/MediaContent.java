// Stand-in for Google Mobile Ads (not served here): only the members this SDK calls.
package com.google.android.gms.ads;

public interface MediaContent {
    VideoController getVideoController();
}
