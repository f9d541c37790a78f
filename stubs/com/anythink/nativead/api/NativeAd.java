// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.IATThirdPartyMaterial;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded native ad. It is self-rendered (not express) and its material is plain text with no
 * images, icons or video. The first renderAdContainer reports onAdImpressed, and prepare makes the
 * click views report onAdClicked. Every callback is posted to the main looper and goes to the
 * listener set at that time.
 */
public class NativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATAdInfo info;
    private final IATThirdPartyMaterial material;
    private final List<View> clickViews = new ArrayList<>();
    private volatile ATNativeEventListener eventListener;
    private volatile ATNativeDislikeListener dislikeListener;
    private boolean impressed;
    private boolean destroyed;

    NativeAd(String placementId) {
        this.info = new ATAdInfo(placementId);
        this.material = new Material(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public IATThirdPartyMaterial getAdMaterial() {
        return material;
    }

    /**
     * Puts the self-rendered layout (when non-null) into the view and reports the impression
     * once.
     */
    public void renderAdContainer(final ATNativeAdView view, View content) {
        if (destroyed || view.destroyed) return;
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            view.addView(content);
        }
        if (impressed) return;
        impressed = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ATNativeEventListener current = eventListener;
                if (current != null) current.onAdImpressed(view, info);
            }
        });
    }

    /**
     * Makes each click view in prepareInfo report onAdClicked. A null prepareInfo registers none.
     */
    public void prepare(final ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        if (destroyed || prepareInfo == null) return;
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ATNativeEventListener current = eventListener;
                        if (current != null) current.onAdClicked(view, info);
                    }
                });
            }
        };
        for (View clickView : prepareInfo.getClickViewList()) {
            if (clickView == null) continue;
            clickView.setOnClickListener(onClick);
            clickViews.add(clickView);
        }
    }

    /**
     * Spelled as the callers spell it. Drops the listeners and click handlers; later render and
     * prepare calls do nothing.
     */
    public void destory() {
        destroyed = true;
        eventListener = null;
        dislikeListener = null;
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
    }

    private static class Material implements IATThirdPartyMaterial {
        private final String placementId;

        Material(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public String getTitle() {
            // The title is fixed text in this stub, unlike TopOn, where it comes from the served
            // ad.
            return "Test ad";
        }

        @Override
        public String getDescriptionText() {
            return "Placement " + placementId;
        }

        @Override
        public View getAdIconView() {
            return null;
        }

        @Override
        public String getIconImageUrl() {
            return null;
        }

        @Override
        public String getCallToActionText() {
            return "Open";
        }

        @Override
        public View getAdMediaView(ViewGroup parent) {
            return null;
        }

        @Override
        public String getAdChoiceIconUrl() {
            return null;
        }

        @Override
        public String getAdFrom() {
            return null;
        }

        @Override
        public View getAdLogoView() {
            return null;
        }

        @Override
        public String getVideoUrl() {
            return null;
        }

        @Override
        public String getMainImageUrl() {
            return null;
        }
    }
}
