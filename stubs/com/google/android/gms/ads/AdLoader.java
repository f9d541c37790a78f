// Stand-in for Google Mobile Ads (not served here): only the members this SDK calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Native ad loader. Success is reported only through the OnNativeAdLoadedListener, failure (empty
 * ad unit id) only through AdListener.onAdFailedToLoad.
 */
public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only an empty id fails and no network is checked, unlike Google's SDK, where a
                // load without a connection fails with a network error.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(new LoadAdError(1, "Ad unit id is empty.", "com.google.android.gms.ads"));
                    }
                } else if (nativeAdListener != null) {
                    nativeAdListener.onNativeAdLoaded(new StandInNativeAd(adUnitId));
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        /**
         * The options are dropped here, unlike Google's loader, which applies them to the ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /**
     * Text assets derived from the ad unit id; no icon, price, store or rating, and no video.
     */
    private static final class StandInNativeAd extends NativeAd {
        private final String adUnitId;
        private final MediaContent mediaContent;

        StandInNativeAd(String adUnitId) {
            this.adUnitId = adUnitId;
            final VideoController videoController = new VideoController();
            this.mediaContent = new MediaContent() {
                @Override
                public VideoController getVideoController() {
                    return videoController;
                }
            };
        }

        @Override
        public String getHeadline() {
            return "Sample ad " + adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
        }

        @Override
        public String getBody() {
            return "Stand-in native ad for unit " + adUnitId + ".";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public NativeAd.Image getIcon() {
            return null;
        }

        @Override
        public String getPrice() {
            return null;
        }

        @Override
        public String getStore() {
            return null;
        }

        @Override
        public Double getStarRating() {
            return null;
        }

        @Override
        public MediaContent getMediaContent() {
            return mediaContent;
        }

        @Override
        public void destroy() {
        }
    }
}
