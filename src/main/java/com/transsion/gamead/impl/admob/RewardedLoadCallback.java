/*
 * Receives the SDK's result for a rewarded load posted by AdmobRewardAd.requestAd and updates that
 * owner's state. On success it stores the ad, attaches the owner's full-screen callback and runs
 * any show requested while no ad was ready. On failure it clears the pending show. Both paths
 * track the result and end in the base loader's success or failure handling.
 */
package com.transsion.gamead.impl.admob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.transsion.gamead.statistics.track.RewardEvent;
import com.transsion.gamecore.util.GameSDKUtils;

class RewardedLoadCallback extends RewardedAdLoadCallback {

    final AdmobRewardAd owner;

    RewardedLoadCallback(AdmobRewardAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        super.onAdFailedToLoad(adError);

        GameSDKUtils.logger.info("Reward AD onAdFailedToLoad. reason = " + adError.toString());
        // Clearing the flag here means a failed load leaves no show waiting for a later load.
        owner.showPending = false;

        RewardEvent tracker = owner.tracker;
        tracker.markLoad(false);
        tracker.send();

        owner.onLoadFailed(adError.getCode(), adError.getMessage());
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);

        if (AdmobRewardAd.verbose) {
            Log.v("GameRewardedAd", "onRewardedAdLoaded()-> "
                    + " thread = " + Thread.currentThread().getName()
                    + " , user want show = " + owner.showPending);
        }
        GameSDKUtils.logger.info("Reward AD onAdLoaded.");

        // The loaded ad must be in place before a pending show runs.
        owner.rewardedAd = rewardedAd;
        rewardedAd.setFullScreenContentCallback(owner.fullScreenCallback);

        // The flag is cleared before showAd runs. showAd then tracks a new user show and, through
        // showAdOnMainThread, shows the ad that was just stored.
        if (owner.showPending) {
            owner.showPending = false;
            owner.showAd(owner.rewardShowListener);
        }

        RewardEvent tracker = owner.tracker;
        tracker.markLoad(true);
        tracker.send();

        owner.onLoadSucceeded();
    }
}
