/*
 * Shows an adaptive AdMob banner inside a container view of the activity and forwards its events
 * to a GameAdBannerListener and a BannerEvent tracker. The builder finds or creates the container,
 * and the constructor records a fixed setup error when the ad unit id, container or activity is
 * missing. show() records the user's request and calls showAdView, which builds a new AdView. Once
 * the container has a measured width, setupAdView sizes the view, adds it and requests an ad. The
 * adState field guards these steps against repeats, and destroy() or a failed load returns it to
 * 0.
 */
package com.transsion.gamead.impl.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.R;
import com.transsion.gamead.impl.BannerAdApi;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.statistics.track.BannerEvent;
import com.transsion.gamecore.util.GameSDKUtils;

public class AdmobBannerAd extends BaseAdLoader implements BannerAdApi {

    /**
     * Read once when the class loads. It enables this class's verbose logs and the isTestDevice
     * query in setupAdView.
     */
    static final boolean debugEnabled;

    static {
        debugEnabled = Log.isLoggable("GameBannerAd", Log.VERBOSE);
    }

    /**
     * 0 means idle, destroyed or failed to load, 1 means the view is created and waiting for width,
     * 2 means a load was requested. showAdView proceeds only at 0 and setupAdView only at 1.
     */
    private int adState = 0;

    /**
     * Read once per instance at construction. A null or blank value makes the constructor set
     * errorCode -2.
     */
    private final String adUnitId = GameSdkUtils.getBannerAdUnitId();

    private BannerEvent tracker = new BannerEvent(adUnitId);

    /**
     * Null for an instance built with a setup error; otherwise a BannerAdListener bound to this ad
     * and its tracker.
     */
    private final BannerAdListener listener;

    /**
     * Null for an instance built with a setup error, which is why every method that touches it
     * first checks errorCode.
     */
    private final ViewGroup container;

    private AdView adView;

    /**
     * Null when the instance is usable; otherwise -2 for a missing ad unit id or -1 for a missing
     * container or activity. Because it is final, an invalid instance stays invalid: showAdView
     * reports the error to any non-null listener, and destroy does nothing.
     */
    private final Integer errorCode;
    private String errorMessage;

    /**
     * Receives impression, open and close events. It is replaced on every show call and may be
     * null.
     */
    private GameAdBannerListener bannerListener;

    @Override
    public void destroy() {
        // An invalid instance never created an AdView and has no container, so there is nothing to
        // release.
        if (errorCode != null)
            return;

        final AdView view = this.adView;
        if (view == null) {
            return;
        }
        // Back to 0 so a later show can build a new view. A pending pre-draw setup then exits, and
        // no retry of a failed load builds one after this.
        cancelLoad();
        adState = 0;
        this.adView = null;
        container.removeView(view);
        view.setId(0);
        view.setAdListener(null);
        view.destroy();
    }

    @Override
    protected void loadAd() {
        // Retries through showAdView with the listener that show() stored in loadListener.
        showAdView((GameAdBannerListener)loadListener);
    }

    /**
     * Static nested class that holds an explicit reference to its banner, so it can reset adState
     * and call the loader's success and failure hooks.
     */
    private static class BannerAdListener extends AdListener {

        AdmobBannerAd bannerAd;
        BannerEvent tracker;

        /**
         * The listener is created once per AdmobBannerAd, so the show is tracked only for the
         * first impression across all views this instance builds. Later impressions still reach
         * bannerListener.
         */
        boolean impressionLogged = false;

        private BannerAdListener(AdmobBannerAd bannerAd, BannerEvent tracker) {
            this.bannerAd = bannerAd;
            this.tracker = tracker;
        }

        @Override
        public void onAdLoaded() {
            GameSDKUtils.logger.info("Banner AD onAdLoaded");

            tracker.markLoad(true);
            tracker.send();

            bannerAd.onLoadSucceeded();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();

            tracker.markClick();
            tracker.send();
        }

        @Override
        public void onAdImpression() {
            GameSDKUtils.logger.info("Banner AD onAdImpression");

            if (!impressionLogged) {
                impressionLogged = true;
                tracker.markShow(true);
                tracker.send();
            }
            // bannerListener is read at event time, so a later show() call redirects events from a
            // view that is already loaded.
            if (bannerAd.bannerListener != null)
                bannerAd.bannerListener.onAdImpression();
        }

        @Override
        public void onAdClosed() {
            GameSDKUtils.logger.info("Banner AD onAdClosed");

            tracker.markClose();
            tracker.send();

            if (bannerAd.bannerListener != null)
                bannerAd.bannerListener.onAdClosed();
        }


        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            GameSDKUtils.logger.info( "Banner AD onAdFailedToLoad-> reason = "+ loadAdError.toString());

            tracker.markLoad(false);
            tracker.send();

            // Back to 0 so that the retry, or a later show, builds and loads a new view.
            bannerAd.adState = 0;
            bannerAd.onLoadFailed(loadAdError.getCode(), loadAdError.getMessage());
        }

        @Override
        public void onAdOpened() {
            GameSDKUtils.logger.info("Banner AD onAdOpened");

            if (bannerAd.bannerListener != null)
                bannerAd.bannerListener.onAdOpened();
        }

    }

    /**
     * Only state 0 starts a new view. In states 1 and 2 the call does nothing and notifies no one.
     */
    private void showAdView(GameAdBannerListener listener) {
        boolean canShow;
        if (errorCode != null) {
            canShow = false;
            if (listener != null)
                listener.onAdFailedToLoad(errorCode, errorMessage);
        }
        else {
            canShow = adState == 0;
        }
        if (canShow) {
            GameSDKUtils.logger.info("Banner AD begin show");

            // Set before the view is built, so a second call made while waiting for the container
            // width does not create another view.
            adState = 1;
            ViewGroup container = this.container;
            // A failed load resets the state but leaves its view in the container under this id,
            // so that stale view is found here and destroyed before the new one is added.
            View existingView = container.findViewById(R.id.banner_ad);
            if (existingView instanceof AdView) {
                AdView view = (AdView) existingView;
                container.removeView(view);
                view.setId(0);
                view.setAdListener(null);
                view.destroy();
            }
            Application application = AdInitializer.get().application;
            // Built with the application context rather than the activity.
            AdView adView = new AdView(application);
            adView.setId(R.id.banner_ad);
            adView.setAdUnitId(adUnitId);
            adView.setAdListener(this.listener);
            if (debugEnabled)
                Log.v("GameBannerAd", "createAdView()-> adUnitId = " + adUnitId);
            this.adView = adView;
            // The width is zero before the container's first layout pass. BannerPreDrawListener
            // then waits for a positive width and calls setupAdView itself.
            int width = container.getMeasuredWidth();
            if (width > 0) {
                setupAdView(adView, container, width);
            }
            else {
                ViewTreeObserver vto = container.getViewTreeObserver();
                vto.addOnPreDrawListener(new BannerPreDrawListener(this, container, adView));
            }
        }
    }

    /**
     * Called either directly or from BannerPreDrawListener. Any state other than 1 means destroy
     * or a reset happened after the view was created, so the stale view is neither attached nor
     * loaded.
     */
    final void setupAdView(AdView adView, ViewGroup container, int width) {
        boolean isTestDevice = false;
        if (adState != 1) {
            if (debugEnabled)
                Log.v("GameBannerAd", "setupAdView()-> adSetupState = " + adState + " ad may be has closed");
            return;
        }

        Application application = AdInitializer.get().application;
        WindowManager manager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Converts pixels to dp for the adaptive size. For example, a 1080 px container at density
        // 2.75 gives 392.7, truncated to 392 dp.
        int formatSize = (int) (width / metrics.density);
        if (debugEnabled)
            Log.v("GameBannerAd", "setupAdView()-> size = " + width + " , formatSize = " + formatSize);
        adView.setAdSize(AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.getContext(), formatSize));

        // Full width, with the height left to the banner's own adaptive size.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);
        container.addView(adView);

        // Create an ad request.
        AdRequest request = new AdRequest.Builder().build();

        if (debugEnabled) {
            isTestDevice = request.isTestDevice(AdInitializer.get().application);
            Log.v("GameBannerAd", "setupAdView()-> isTestDevice = " + isTestDevice);
        }

        adView.loadAd(request);
        // At 2, further showAdView calls do nothing until destroy or a failed load resets the
        // state to 0.
        adState = 2;
    }

    @Override
    public void show(GameAdBannerListener listener) {
        this.bannerListener = listener;
        this.loadListener = listener;
        // bannerListener and loadListener are stored before this check, so they are kept even when
        // the show fails. This path reports -1 and skips tracking, while the constructor records
        // -2 for the same cause.
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            GameSDKUtils.logger.error("Admob Banner AD Unit Id is not Set!");
            if (this.loadListener != null)
                this.loadListener.onAdFailedToLoad(-1, "Admob Banner AD Unit Id is not Set!");
            return;
        }

        // Tracked before showAdView, so the request is counted even when showAdView does nothing
        // because of the current state.
        tracker.markUserShow();
        tracker.send();

        showAdView(listener);
    }

    private AdmobBannerAd(Builder builder ) {
        super("GameBannerAd");

        final Activity activity = builder.activity;

        final ViewGroup container = builder.container;
        final Integer errorCode;
        final String errorMessage;
        // A missing ad unit id is checked first, so it is reported as -2 even when the container
        // and activity are also missing.
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            errorCode = -2;
            errorMessage = "no place id.";
        }
        else if (container == null || activity == null || activity.isDestroyed()) {
            errorCode = -1;
            errorMessage = "activity is null or destroyed";
        }
        else {
            errorCode = null;
            errorMessage = "";
        }
        // Each final field is assigned once in either branch. A valid instance leaves errorMessage
        // null.
        if (errorCode != null) {
            this.listener = null;
            this.container = null;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
        else {
            this.listener = new BannerAdListener(this, tracker);
            this.container = container;
            this.errorCode = null;
        }
    }

    /**
     * Resolves the container when the builder is created, so the activity's content view must
     * already exist at that point.
     */
    public static class Builder {
        private final Activity activity;
        private final ViewGroup container;

        public Builder(@Nullable Activity activity, ViewGroup.LayoutParams params) {
            this.activity = activity;
            if (activity == null) {
                this.container = null;
            }
            else {
                // An existing view with the container id is used only if it is a ViewGroup. If a
                // view with that id is not a ViewGroup, or no params are given to create a
                // container, the container stays null and the constructor reports -1.
                View view = activity.findViewById(R.id.banner_ad_container);
                if (view instanceof ViewGroup)
                    this.container = (ViewGroup)view;
                else if (view != null || params == null)
                    this.container = null;
                else
                    this.container = createContainer(activity, params);
            }
        }


        public AdmobBannerAd build() {
            return new AdmobBannerAd(this);
        }
    }

    /**
     * Adds a FrameLayout with the container id on top of the activity's content, using the
     * caller's params, so a later Builder on the same activity finds and reuses it.
     */
    static ViewGroup createContainer(Activity activity, ViewGroup.LayoutParams params) {
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.banner_ad_container);
        activity.addContentView(container, params);
        return container;
    }

}
