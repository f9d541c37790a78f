/*
 * Runnable that performs one InterstitialAd.load with the owner's activity and unit id, read when
 * the task runs rather than when it is built. The result goes to the callback given at
 * construction.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class InterstitialLoadTask implements Runnable {

    final AdmobInterstitialAd owner;
    final AdRequest request;
    final InterstitialAdLoadCallback callback;

    InterstitialLoadTask(AdmobInterstitialAd owner, AdRequest request, InterstitialAdLoadCallback callback) {
        this.owner = owner;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        InterstitialAd.load(owner.activity, owner.adUnitId, request, callback);
    }
}
