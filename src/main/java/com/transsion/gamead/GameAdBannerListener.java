/*
 * Banner listener: the load callbacks plus three display events.
 */
package com.transsion.gamead;

/**
 * Load callbacks plus the banner's open, close and impression events.
 */
public interface GameAdBannerListener extends GameAdLoadListener {
    void onAdOpened();
    void onAdClosed();
    void onAdImpression();
}
