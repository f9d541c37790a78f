// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * A load succeeds when the device has a network and the placement id is non-empty. show()
 * reports onInterstitialAdShow and then dismisses at once with onInterstitialAdClose; on a
 * destroyed activity it reports onInterstitialAdVideoError (code "4") and the ad stays ready.
 * Every callback is posted to the main looper and goes to the listener set at that time.
 */
public class ATInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private volatile ATInterstitialListener listener;
    private volatile boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        final NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATInterstitialListener current = listener;
                if (network == null || !network.isConnected()) {
                    ready = false;
                    if (current != null) current.onInterstitialAdLoadFail(new AdError("2", "network is unavailable"));
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    ready = false;
                    if (current != null) current.onInterstitialAdLoadFail(new AdError("1", "placement id is empty"));
                    return;
                }
                ready = true;
                if (current != null) current.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Does nothing unless an ad is ready.
     */
    public void show(Activity activity) {
        if (!ready) return;
        if (activity.isDestroyed()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ATInterstitialListener current = listener;
                    if (current != null) current.onInterstitialAdVideoError(new AdError("4", "activity is destroyed"));
                }
            });
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATInterstitialListener current = listener;
                if (current != null) current.onInterstitialAdShow(info);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATInterstitialListener current = listener;
                if (current != null) current.onInterstitialAdClose(info);
            }
        });
    }
}
