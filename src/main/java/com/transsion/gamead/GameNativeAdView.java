/*
 * A FrameLayout container into which native ad views are placed.
 */
package com.transsion.gamead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GameNativeAdView extends FrameLayout {
    /**
     * Each call adds one more child that fills the width and wraps its height; earlier children
     * stay.
     */
    public void addAdView(final View adView) {
        ViewGroup.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(adView, params);
    }

    public GameNativeAdView(final Context context) {
        super(context);
    }

    public GameNativeAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GameNativeAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
