// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container a native ad is rendered into.
 */
public class ATNativeAdView extends FrameLayout {
    boolean destroyed;

    public ATNativeAdView(Context context) {
        super(context);
    }

    /**
     * Spelled as the callers spell it. Removes the rendered content; no ad renders into it again.
     */
    public void destory() {
        removeAllViews();
        destroyed = true;
    }
}
