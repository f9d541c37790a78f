// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.banner.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

/**
 * An empty banner view. loadAd() reports onBannerLoaded when the device has a network and the
 * placement id is non-empty (onBannerFailed otherwise), and
 * onBannerShow follows once the loaded view is attached to a window. Every callback is posted to
 * the main looper and goes to the listener set at that time.
 */
public class ATBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile ATBannerListener listener;
    private String placementId;
    private Map<String, Object> localExtra;
    private boolean loaded;
    private boolean shown;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void loadAd() {
        final String id = placementId;
        final NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATBannerListener current = listener;
                if (network == null || !network.isConnected()) {
                    loaded = false;
                    if (current != null) current.onBannerFailed(new AdError("2", "network is unavailable"));
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    loaded = false;
                    if (current != null) current.onBannerFailed(new AdError("1", "placement id is empty"));
                    return;
                }
                loaded = true;
                shown = false;
                if (current != null) current.onBannerLoaded();
                if (isAttachedToWindow()) postShow();
            }
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && !shown) postShow();
    }

    private void postShow() {
        shown = true;
        final ATAdInfo info = new ATAdInfo(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATBannerListener current = listener;
                if (current != null) current.onBannerShow(info);
            }
        });
    }
}
