/*
 * Interstitial calls: load with a load listener, plus two show methods, show and
 * showWithoutTracking, each taking a show listener.
 */
package com.transsion.gamead.impl;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;

public interface InterstitialAdApi {
    void load(GameAdLoadListener listener);

    /**
     * Records the user's show intent, then shows.
     */
    void show(GameAdShowListener listener);

    void showWithoutTracking(GameAdShowListener listener);
}
