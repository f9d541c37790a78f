// Stand-in for Google Mobile Ads (not served here): only the members this SDK calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. A load with a non-empty ad unit id reports onAdLoaded then onAdImpression; without
 * one, or without a connected network, it reports onAdFailedToLoad. Nothing is reported after
 * destroy.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean hasUnitId = adUnitId != null && !adUnitId.isEmpty();
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                // An unset id becomes a load failure here, while Google's AdView throws
                // IllegalStateException when loadAd runs before the ad size and unit id are set.
                if (!hasUnitId) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "Ad unit id is empty.", "com.google.android.gms.ads"));
                    return;
                }
                if (!online) {
                    adListener.onAdFailedToLoad(new LoadAdError(2, "Network Error.", "com.google.android.gms.ads"));
                    return;
                }
                adListener.onAdLoaded();
                // The loaded listener may have destroyed the view or cleared the listener.
                if (!destroyed && adListener != null) {
                    adListener.onAdImpression();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
