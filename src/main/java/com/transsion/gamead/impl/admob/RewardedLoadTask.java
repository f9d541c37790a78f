/*
 * Runnable that AdmobRewardAd.requestAd posts to the core handler. When run, it loads one rewarded
 * ad using the owner's activity and unit id as they are at that moment, and sends the result to
 * the callback.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedLoadTask implements Runnable {

    final AdmobRewardAd owner;
    final AdRequest request;
    final RewardedAdLoadCallback callback;

    RewardedLoadTask(AdmobRewardAd owner, AdRequest request, RewardedAdLoadCallback callback) {
        this.owner = owner;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        RewardedAd.load(owner.activity, owner.adUnitId, request, callback);
    }
}
