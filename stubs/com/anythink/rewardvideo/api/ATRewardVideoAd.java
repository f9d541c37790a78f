// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * A load succeeds when the placement id is non-empty. show() reports play start, reward, play end
 * and close, in that order, with no real video. Every callback is posted to the main looper and
 * goes to the listener set at that time.
 */
public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private volatile ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    /**
     * A load succeeds here without a network, unlike TopOn, which fetches the ad over the network.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener current = listener;
                if (TextUtils.isEmpty(placementId)) {
                    ready = false;
                    if (current != null) current.onRewardedVideoAdFailed(new AdError("1", "placement id is empty"));
                    return;
                }
                ready = true;
                if (current != null) current.onRewardedVideoAdLoaded();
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
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener current = listener;
                if (current != null) current.onRewardedVideoAdPlayStart(info);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener current = listener;
                if (current != null) current.onReward(info);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener current = listener;
                if (current != null) current.onRewardedVideoAdPlayEnd(info);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATRewardVideoListener current = listener;
                if (current != null) current.onRewardedVideoAdClosed(info);
            }
        });
    }
}
