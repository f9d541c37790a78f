/*
 * Creates, loads and tears down a banner view inside a container on the given activity.
 * ContainerBuilder finds the container by id or adds a new FrameLayout when layout params are
 * given, and the private constructor records an error code (-2 for no placement id, -1 for no
 * container or an unusable activity) instead of throwing. show stores the listener and calls
 * createAdView, which replaces any old banner and either adds and loads the new one at once or
 * waits through BannerLayoutListener until the container has a width. adSetupState and adView
 * together allow only one pending or live view. BannerListener passes SDK callbacks to the
 * tracker, the base-class load handlers and the caller's listener.
 */
package com.transsion.gamead.impl.topon;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.R;
import com.transsion.gamead.impl.BannerAdApi;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.statistics.track.BannerEvent;
import com.transsion.gamecore.util.GameSDKUtils;

import java.util.HashMap;

public class BannerAdAdapter extends BaseAdLoader implements BannerAdApi {
    /**
     * Read once when the class loads, so later changes to the log level have no effect here.
     */
    static final boolean logEnabled = Log.isLoggable("GameBannerAd", Log.VERBOSE);

    /**
     * Receives click, close and impression callbacks.
     */
    private GameAdBannerListener listener;

    private ATBannerView adView;
    /**
     * 0 means idle, 1 means the view is created and waiting for a width, 2 means the view is added
     * and loading. destroy and a failed load reset it to 0.
     */
    private int adSetupState = 0;
    private final ViewGroup container;
    /**
     * Field initializers run before the constructor body, so the blank check there already sees
     * this value, and the tracker below is built with it even when it is null.
     */
    private final String placementId = GameSdkUtils.getBannerAdUnitId();
    private BannerEvent tracker = new BannerEvent(placementId);
    /**
     * Null when construction recorded an error.
     */
    private final BannerListener bannerListener;

    private String errorMessage;
    /**
     * A non-null value marks the adapter unusable; createAdView reports it to the listener and
     * destroy returns at once.
     */
    private final Integer errorCode;

    private static class BannerListener implements ATBannerListener {
        BannerAdAdapter owner;
        BannerEvent tracker;

        @Override
        public void onBannerLoaded() {
            GameSDKUtils.logger.debug("TopOn Banner AD onAdLoaded");

            tracker.markLoad(true);
            tracker.send();

            owner.onLoadSucceeded();
        }

        @Override
        public void onBannerFailed(@NonNull AdError adError) {
            GameSDKUtils.logger.debug("TopOn Banner AD onAdFailedToLoad-> reason = " + adError.toString());
            tracker.markLoad(false);
            tracker.send();

            // Back to 0 so that the retry, or a later show, builds and loads a new view.
            owner.adSetupState = 0;
            // The SDK's string code is converted to an int for the base-class handler.
            owner.onLoadFailed(Integer.parseInt(adError.getCode()), adError.getDesc());
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            GameSDKUtils.logger.debug("TopOn Banner AD onAdOpened");
            if (owner.listener != null) owner.listener.onAdOpened();

            tracker.markClick();
            tracker.send();
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            tracker.markShow(true);
            tracker.send();
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            GameSDKUtils.logger.debug("TopOn Banner AD onAdClosed");

            tracker.markClose();
            tracker.send();

            if (owner.listener != null) owner.listener.onAdClosed();
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            GameSDKUtils.logger.debug("TopOn Banner AD onAdImpression");
            // An auto-refresh is reported to the caller as an impression, so each refresh counts
            // once.
            if (owner.listener != null) owner.listener.onAdImpression();
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            // Only logged; the current banner and adSetupState stay as they are.
            GameSDKUtils.logger.debug("TopOn Banner onBannerAutoRefreshFail:" + adError.getFullErrorInfo());
        }

        private BannerListener(BannerAdAdapter owner, BannerEvent tracker) {
            this.owner = owner;
            this.tracker = tracker;
        }
    }

    /**
     * createAdView skips unless adSetupState is 0, so this reload builds a view only after a
     * failed load or destroy has reset it.
     */
    @Override
    protected void loadAd() {
        // Reloads with the listener last set by show.
        createAdView((GameAdBannerListener) loadListener);
    }

    public static class ContainerBuilder {
        private final ViewGroup container;
        private final Activity activity;

        /**
         * With a null activity the container stays null, and build yields an adapter holding error
         * -1.
         */
        public ContainerBuilder(@Nullable Activity activity, ViewGroup.LayoutParams layoutParams) {
            this.activity = activity;
            if (activity == null) {
                container = null;
                return;
            }

            View view = activity.findViewById(R.id.banner_ad_container);
            // An existing view with the container id is reused only if it is a ViewGroup. A
            // non-ViewGroup with that id, or no view and no layout params, leaves the container
            // null.
            if (view instanceof ViewGroup) {
                container = (ViewGroup) view;
            } else if (view == null && layoutParams != null) {
                container = addContainer(activity, layoutParams);
            } else
                container = null;
        }

        /**
         * Always returns an adapter; any problem shows up only when show or loadAd runs.
         */
        public BannerAdAdapter build() {
            return new BannerAdAdapter(this);
        }
    }

    private BannerAdAdapter(ContainerBuilder builder) {
        super("GameBannerAd");

        ViewGroup target = builder.container;
        Activity activity = builder.activity;
        String message = "";
        Integer code = null;
        // The placement check comes first, so a blank id gives -2 even when the activity is also
        // missing.
        if (placementId == null || placementId.trim().length() == 0) {
            code = -2;
            message = "no place id.";
        } else if (target == null || activity == null || activity.isDestroyed()) {
            code = -1;
            message = "activity is null or destroyed";
        }
        // On the error path, listener and container stay null; every path that would use them
        // checks errorCode first.
        if (code != null) {
            bannerListener = null;
            container = null;
            errorCode = code;
            errorMessage = message;
            return;
        }

        bannerListener = new BannerListener(this, tracker);
        container = target;
        errorCode = null;
    }

    private void createAdView(GameAdBannerListener listener) {
        if (errorCode != null) {
            // Example: an adapter built with a null activity reports (-1, "activity is null or
            // destroyed") here on each show.
            if (listener != null) listener.onAdFailedToLoad(errorCode, errorMessage);
            return;
        }

        // Skips while a view is pending or loaded. Only destroy or a failed load allows a new one.
        if (adSetupState != 0)
            return;

        GameSDKUtils.logger.debug("TopOn Banner AD begin show");
        // Set before the view exists, so a second call during setup returns early.
        adSetupState = 1;

        ViewGroup target = this.container;
        // Any banner already in the container under the banner id, such as one whose load failed,
        // is removed, stripped of its id and listener, and destroyed before the new one takes its
        // place.
        View view = target.findViewById(R.id.banner_ad);
        if (view instanceof ATBannerView) {
            ATBannerView oldView = (ATBannerView) view;
            target.removeView(oldView);
            oldView.setId(0);
            oldView.setBannerAdListener(null);
            oldView.destroy();
        }
        // Built from the application context, not the activity.
        ATBannerView adView = new ATBannerView(AdInitializer.get().application);
        adView.setId(R.id.banner_ad);

        adView.setPlacementId(placementId);
        adView.setBannerAdListener(bannerListener);
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("adaptive_type", 0);
        extra.put("adaptive_orientation", 0);
        adView.setLocalExtra(extra);
        if (logEnabled) Log.v("GameBannerAd", "TopOn createAdView()-> adUnitId = " + placementId);
        this.adView = adView;
        // A container that has not been through layout yet measures 0, so this path adds the view
        // at once only when a width is already known.
        int size = target.getMeasuredWidth();
        if (size > 0) {
            setupAdView(adView, target, size);
            return;
        }

        // Wait until the container has been measured before adding the banner.
        target.getViewTreeObserver().addOnPreDrawListener(new BannerLayoutListener(this, target, adView));
    }

    final void setupAdView(ATBannerView adView, ViewGroup target, int size) {
        // A destroy between creation and measurement resets the state to 0, so a late
        // pre-draw call adds nothing, nor does one for a view that is no longer this.adView.
        // State 2 blocks a second add.
        if (adSetupState != 1 || adView != this.adView) {
            if (logEnabled) Log.v("GameBannerAd", "TopOn setupAdView()-> adSetupState = " + adSetupState + " ad may be has closed");
            return;
        }

        // formatSize turns pixels into dp by dividing by density and truncating, e.g. 1080 px at
        // density 2.75 gives 392.
        WindowManager wm = (WindowManager) AdInitializer.get().application.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int formatSize = (int) (size / outMetrics.density);
        if (logEnabled) Log.v("GameBannerAd", "TopOn setupAdView()-> size = " + size + " , formatSize = " + formatSize);

        // The banner fills the container's width and wraps its height.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        target.addView(adView);

        adView.loadAd();
        // State 2 blocks any further createAdView until destroy or a failed load.
        adSetupState = 2;
    }

    @Override
    public void destroy() {
        // An adapter with a recorded error never created a view.
        if (errorCode != null) return;

        ATBannerView bannerView = this.adView;
        if (bannerView == null) return;

        // State is reset first so a pending pre-draw setup ignores this view, and no retry of a
        // failed load builds one after this.
        cancelLoad();
        adSetupState = 0;
        this.adView = null;

        ViewGroup target = this.container;
        // Clearing the id keeps a later findViewById from finding this view, and detaching the
        // listener stops callbacks reaching this adapter.
        target.removeView(bannerView);
        bannerView.setId(0);
        bannerView.setBannerAdListener(null);
        bannerView.destroy();
    }

    /**
     * The container id lets a later ContainerBuilder on the same activity find and reuse this
     * container instead of adding another.
     */
    static ViewGroup addContainer(Activity act, ViewGroup.LayoutParams layoutParams) {
        FrameLayout mContainer = new FrameLayout(act);
        mContainer.setId(R.id.banner_ad_container);
        act.addContentView(mContainer, layoutParams);
        return mContainer;
    }

    @Override
    public void show(GameAdBannerListener listener) {
        this.listener = listener;
        // listener receives click, close and impression callbacks. loadListener receives load
        // results and is reused by loadAd.
        this.loadListener = listener;

        // A blank id is reported here as -1 with this message, so show returns before createAdView
        // can report the constructor's -2.
        if (placementId == null || placementId.trim().length() == 0) {
            GameSDKUtils.logger.error("TopOn Banner AD Unit Id is not Set!");
            if (loadListener != null) loadListener.onAdFailedToLoad(-1, "TopOn Banner AD Unit Id is not Set!");
            return;
        }

        // The request is tracked before the view is created, even when a construction error is
        // recorded.
        tracker.markUserShow();
        tracker.send();
        createAdView(listener);
    }
}
