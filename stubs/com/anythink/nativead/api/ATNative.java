// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.AdError;

import java.util.Map;

/**
 * makeAdRequest() loads one NativeAd when the placement id is non-empty. getNativeAd() hands it
 * out once: it returns null before a load and after the ad was taken. Every callback is posted to
 * the main looper.
 */
public class ATNative {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private Map<String, Object> localExtra;
    private NativeAd loadedAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /**
     * This stub does no network check, unlike TopOn, which requests the ad over the network.
     */
    public void makeAdRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onNativeAdLoadFail(new AdError("1", "placement id is empty"));
                    return;
                }
                synchronized (ATNative.this) {
                    loadedAd = new NativeAd(placementId);
                }
                if (listener != null) listener.onNativeAdLoaded();
            }
        });
    }

    public synchronized NativeAd getNativeAd() {
        NativeAd ad = loadedAd;
        loadedAd = null;
        return ad;
    }
}
