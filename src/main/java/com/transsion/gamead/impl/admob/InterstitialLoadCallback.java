/*
 * Receives the SDK's result for an interstitial load started by InterstitialLoadTask and writes it
 * back into the owning AdmobInterstitialAd. On success it stores the ad, attaches the owner's
 * content callback, runs a show that was waiting for this load, then tracks and reports success.
 * On failure it drops any pending show, then tracks and reports the error.
 */
package com.transsion.gamead.impl.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.transsion.gamead.statistics.track.InterstitialEvent;
import com.transsion.gamecore.util.GameSDKUtils;

class InterstitialLoadCallback extends InterstitialAdLoadCallback {

    final AdmobInterstitialAd owner;

    InterstitialLoadCallback(AdmobInterstitialAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        InterstitialEvent tracker = owner.tracker;
        tracker.markLoad(false);
        tracker.send();

        GameSDKUtils.logger.info("Interstitial AD onAdFailedToLoad. reason = " + loadAdError.toString());

        // A failed load cancels a waiting show, so it does not fire on some later load.
        owner.showPending = false;
        owner.onLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        owner.interstitialAd = interstitialAd;
        GameSDKUtils.logger.info("Interstitial AD onAdLoaded.");
        // Set before the pending show so that show's events reach the tracker and listener.
        interstitialAd.setFullScreenContentCallback(owner.contentCallback);

        // The pending show runs before the load is tracked and reported to the base loader, and
        // the ad is already stored for it to use.
        if (owner.showPending) {
            owner.showPending = false;
            owner.show(owner.adShowListener);
        }

        InterstitialEvent tracker = owner.tracker;
        tracker.markLoad(true);
        tracker.send();

        owner.onLoadSucceeded();
    }
}
