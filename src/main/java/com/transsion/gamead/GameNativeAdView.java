package com.transsion.gamead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GameNativeAdView extends FrameLayout {
    public void addAdView(final View adView) {
        ViewGroup.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Each added ad view fills the width and wraps its content height.
        addView(adView, params);
    }

    protected GameNativeAdView() {
        super(null);
    }
}
