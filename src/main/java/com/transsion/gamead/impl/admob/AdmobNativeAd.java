/*
 * Loads one native ad through the Google Mobile Ads AdLoader and draws it into a container the
 * caller supplies. load stores the load listener and starts a request unless one is already
 * running. The loaded NativeAd is kept in a field that replaces and destroys any earlier ad, and
 * show builds a new NativeAdView, registers its asset views from the binder and hands the ad to
 * it. Loader callbacks pass clicks, closes and impressions to the show listener set by the latest
 * show call, and record each event through a single NativeEvent tracker. refresh destroys the ad
 * and its view before requesting again.
 */
package com.transsion.gamead.impl.admob;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.impl.NativeAdApi;
import com.transsion.gamead.statistics.track.NativeEvent;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.Locale;

public class AdmobNativeAd extends BaseAdLoader implements NativeAdApi {

    static {
        if (!AdInitializer.get().debugMode) {
            Log.isLoggable("GameRewardedAd", Log.VERBOSE);
        }
    }

    /**
     * Read once in the constructor. A null or blank id makes load report failure, and an empty one
     * makes show return without doing anything.
     */
    String adUnitId;
    /**
     * The view built by the most recent show. refresh destroys it and clears the reference.
     */
    NativeAdView nativeAdView;
    /**
     * The single ad ready to show. It is null until the first load completes and again after
     * refresh, and it is replaced when a new ad loads.
     */
    private NativeAd nativeAd;
    /**
     * Shared by every callback of this instance, so load, click, close, show and impression events
     * all go out under the same ad unit id.
     */
    private NativeEvent tracker;

    public AdmobNativeAd() {
        super("GameNativeAd");
        adUnitId = GameSdkUtils.getNativeAdUnitId();
        tracker = new NativeEvent(adUnitId);

        if (adUnitId != null) {
            if (adUnitId.trim().length() == 0) {
                // TODO: 无此AdUnitId
            }
        }
    }

    /**
     * Calls startLoading before building the request so that isLoading checks in load see the
     * request at once. It does not check the unit id itself, so callers must. Each call builds a
     * new AdLoader with its own pair of listeners.
     */
    private void requestAd() {
        startLoading();
        Application application = AdInitializer.get().application;
        AdLoader.Builder builder = new AdLoader.Builder(application, adUnitId);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Destroying the previous ad before overwriting it keeps one live NativeAd per
                // instance. Without this, each reload would leave the earlier ad undestroyed.
                if (AdmobNativeAd.this.nativeAd != null) {
                    AdmobNativeAd.this.nativeAd.destroy();
                }
                AdmobNativeAd.this.nativeAd = nativeAd;
                // Tells the base loader the load succeeded before the load event is tracked.
                AdmobNativeAd.this.onLoadSucceeded();

                NativeEvent tracker = AdmobNativeAd.this.tracker;
                tracker.markLoad(true);
                tracker.send();
            }
        });

        // Video creatives start muted. The options take effect only once they are passed to
        // withNativeAdOptions below.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Ad-level events arrive here, separate from the per-ad loaded listener above.
        // showListener is whatever the latest show call set, and it is still null if show has
        // never been called.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                NativeEvent tracker = AdmobNativeAd.this.tracker;
                tracker.markClick();
                tracker.send();
                GameSDKUtils.logger.info("Native ad click.");
                if (showListener != null) {
                    showListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (showListener != null) {
                    showListener.onAdDismissed();
                }
                NativeEvent tracker = AdmobNativeAd.this.tracker;
                tracker.markClose();
                tracker.send();
                GameSDKUtils.logger.info("Native ad closed.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Passes the SDK's code and message to the base loader's failure handling before
                // the failure is tracked and logged.
                onLoadFailed(adError.getCode(), adError.getMessage());
                NativeEvent tracker = AdmobNativeAd.this.tracker;
                tracker.markLoad(false);
                tracker.send();

                // Locale.ENGLISH keeps the %d code in ASCII digits whatever the device locale.
                String msg = String.format(Locale.ENGLISH,
                        "domain: %s, code: %d, message: %s",
                        adError.getDomain(),
                        adError.getCode(),
                        adError.getMessage());
                GameSDKUtils.logger.error(msg);
                GameSDKUtils.logger.info("Native ad load failed. " + adError.toString());
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (showListener != null) {
                    // A single SDK impression event triggers both onAdShown and onAdImpression on
                    // the listener.
                    showListener.onAdShown();
                    showListener.onAdImpression();
                }
                NativeEvent tracker = AdmobNativeAd.this.tracker;
                tracker.markShow(true);
                tracker.send();
                GameSDKUtils.logger.info("Native ad impression.");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (showListener != null) {
                    onLoadSucceeded();
                }
                GameSDKUtils.logger.info("Native ad loaded.");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                GameSDKUtils.logger.info("Native ad opened.");
            }
        }).build();

        AdRequest request = new AdRequest.Builder().build();
        adLoader.loadAd(request);
    }

    /**
     * Overrides the base loader's load step. Unlike load, it skips the unit-id check and the busy
     * check.
     */
    @Override
    protected void loadAd() {
        requestAd();
    }

    @Override
    public void load(GameAdLoadListener listener) {
        // The listener is stored even when the unit id is missing, so a later show that has to
        // reload reuses it.
        loadListener = listener;

        if (adUnitId != null && adUnitId.trim().length() != 0) {
            // A request already in flight is not duplicated, and only the stored listener changes.
            if (isLoading()) {
                return;
            }
            requestAd();
        } else {
            String message = "Admob Native AD Unit Id is not Set!";
            GameSDKUtils.logger.error(message);

            // The listener is called directly with code -1, so it must be non-null when no unit id
            // is set.
            listener.onAdFailedToLoad(-1, message);
        }
    }

    @Override
    public void show(final GameNativeAdView container, GameNativeAdViewBinder binder, final GameAdShowListener listener) {

        // With an empty unit id, nothing is tracked and no listener is called.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        NativeEvent tracker = this.tracker;
        // The user's show request is tracked before readiness is checked, so it counts even when
        // no ad is available.
        tracker.markUserShow();
        tracker.send();

        showListener = listener;
        NativeAd nativeAd = this.nativeAd;

        // When no ad is ready, any pending load is cancelled, a new one starts with the last load
        // listener, and the caller gets code -3 at once. The container is left untouched.
        if (nativeAd == null) {
            cancelLoad();
            load(loadListener);
            listener.onAdFailedToShow(-3, "not ready");
            return;
        }

        // Each show builds its ad view from scratch, and that view replaces whatever the container
        // held.
        NativeAdView adView = new NativeAdView(container.getContext());
        this.nativeAdView = adView;
        container.removeAllViews();
        container.addAdView(adView);

        // A view supplied by the binder is used as it is. Otherwise a layout is inflated from a
        // binder resource id with no parent, then added under the ad view so that the findViewById
        // lookups below search inside it.
        View adChoicesView = binder.adChoicesView;
        if (adChoicesView == null) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            adChoicesView = inflater.inflate(binder.titleViewId, null);
        }
        adView.addView(adChoicesView);

        FrameLayout mediaViewGroup = adView.findViewById(binder.mediaViewId);
        // Only an existing first child of the group is taken as the MediaView. If the group is
        // empty, no media view is set.
        if (mediaViewGroup.getChildCount() > 0) {
            adView.setMediaView((MediaView) mediaViewGroup.getChildAt(0));
        }
        // Each asset view is registered with the ad view so the SDK knows which view holds which
        // asset. The ids come from the binder and must exist in the inflated layout.
        adView.setHeadlineView(adView.findViewById(binder.bodyViewId));
        adView.setBodyView(adView.findViewById(binder.advertiserViewId));
        adView.setCallToActionView(adView.findViewById(binder.iconViewId));
        adView.setIconView((ImageView) adView.findViewById(binder.callToActionViewId));
        adView.setPriceView(adView.findViewById(binder.starRatingViewId));
        adView.setStarRatingView(adView.findViewById(binder.priceViewId));
        adView.setStoreView(adView.findViewById(binder.storeViewId));

        // Populate the Native Ad View and any required assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing optional asset hides its view. Text assets become INVISIBLE and keep their
        // space, while a missing icon becomes GONE and collapses.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController videoController = nativeAd.getMediaContent().getVideoController();

        // Attach video lifecycle callbacks when the ad has video content.
        if (videoController.hasVideoContent()) {
            // Lifecycle callbacks are attached only when the media has video content.
            // NativeVideoCallbacks receives this instance.
            videoController.setVideoLifecycleCallbacks(new NativeVideoCallbacks(this));
        }
    }

    @Override
    public void refresh() {
        // Drops the current ad and view before loading, so a show made before the next load
        // finishes reports not ready. Unlike load, refresh requests even while a load is running
        // and does not check the unit id.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        requestAd();
    }
}
