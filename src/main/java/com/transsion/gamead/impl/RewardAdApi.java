/*
 * Rewarded-ad calls: load, and two show methods taking a listener that also hears rewards; they
 * differ in whether a show may wait for a later load.
 */
package com.transsion.gamead.impl;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdRewardShowListener;

/**
 * The rewarded ad.
 */
public interface RewardAdApi {
    void load(GameAdLoadListener listener);

    /**
     * Shows, or queues the show until the next ad has loaded.
     */
    void showAd(GameAdRewardShowListener listener);

    /**
     * Shows only an ad that is ready or a show already queued.
     */
    void tryShowAd(GameAdRewardShowListener listener);
}
