/*
 * Watches the container's pre-draw passes until it has a positive measured width, then unregisters
 * and passes that width to BannerAdAdapter.setupAdView. Returning true lets every frame draw.
 * setupAdView drops the call if the banner was destroyed or replaced in the meantime.
 */
package com.transsion.gamead.impl.topon;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.anythink.banner.api.ATBannerView;

class BannerLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final BannerAdAdapter owner;
    final ViewGroup container;
    final ATBannerView bannerView;

    BannerLayoutListener(BannerAdAdapter owner, ViewGroup container, com.anythink.banner.api.ATBannerView bannerView) {
        this.owner = owner;
        this.container = container;
        this.bannerView = bannerView;
    }

    @Override
    public boolean onPreDraw() {
        int size = container.getMeasuredWidth();
        // A width of 0 keeps the listener registered for a later frame; e.g. a container measured
        // at 1080 px triggers setup once.
        if (size <= 0) return true;
        container.getViewTreeObserver().removeOnPreDrawListener(this);
        owner.setupAdView(bannerView, container, size);
        return true;
    }
}
