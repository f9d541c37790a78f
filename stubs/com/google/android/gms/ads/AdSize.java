// Stand-in for Google Mobile Ads (not served here): only the members this SDK calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Width in dp; the height is a fixed banner height (50 dp, or 90 dp from 728 dp wide).
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Google's SDK picks an adaptive height for the device instead.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
