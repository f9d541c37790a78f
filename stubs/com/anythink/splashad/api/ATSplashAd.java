// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

/**
 * A load succeeds when the placement id is non-empty. show() reports onAdShow and then dismisses
 * at once with onAdDismiss. Every callback is posted to the main looper.
 */
public class ATSplashAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATSplashAdListener listener;
    private volatile boolean ready;
    private Map<String, Object> localExtra;

    /**
     * fetchAdTimeout and defaultAdSourceConfig are accepted and ignored: the stand-in never
     * times out and has no ad sources.
     */
    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener,
                      int fetchAdTimeout, String defaultAdSourceConfig) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Empty here, where TopOn records that the user reached the ad scenario.
     */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    ready = false;
                    if (listener != null) listener.onNoAdError(new AdError("1", "placement id is empty"));
                    return;
                }
                ready = true;
                if (listener != null) listener.onAdLoaded(false);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Does nothing unless an ad is ready.
     */
    public void show(Activity activity, ViewGroup container) {
        // Nothing is drawn in the container, unlike TopOn, which renders the splash ad there and
        // dismisses only when it is skipped or ends.
        if (!ready) return;
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdShow(info);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        });
    }
}
