/*
 * Waits until the banner container has been measured before the banner is sized and loaded. On
 * each pre-draw pass it reads the container's measured width. Once that width is positive, the
 * listener removes itself and hands the width to AdmobBannerAd.setupAdView. Returning true lets
 * every frame draw.
 */
package com.transsion.gamead.impl.admob;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.ads.AdView;

class BannerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final AdmobBannerAd owner;
    final ViewGroup container;
    final AdView adView;

    BannerPreDrawListener(AdmobBannerAd bannerAd,ViewGroup containerView, AdView view) {
        owner = bannerAd;
        container = containerView;
        adView = view;
    }

    @Override
    public boolean onPreDraw() {
        int width = container.getMeasuredWidth();
        if (width > 0) {
            ViewTreeObserver observer = container.getViewTreeObserver();
            observer.removeOnPreDrawListener(this);
            owner.setupAdView(adView, container, width);
        }
        return true;
    }
}
