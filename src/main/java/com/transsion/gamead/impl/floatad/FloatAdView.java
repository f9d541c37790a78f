/*
 * Shows one cached float ad at a time in a container inside the host activity and routes taps,
 * closes and download events to the listeners and the tracker. The constructor registers with the
 * float ad manager, finds or creates the container and adds a hidden FloatView. show records a
 * request (state 4) and calls showAd, and when the cache is empty, onCacheUpdated later finds
 * state 4 and posts showAd to the main handler. showAd takes the next ad from AdCache, sets state
 * 5 and binds the image with tap and close listeners. Those lead to handleClick and to
 * closeFloatAd, which returns the state to 0.
 */
package com.transsion.gamead.impl.floatad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.AdInitializer;
import com.transsion.gamead.FloatView;
import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.R;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamead.deeplink.GmaActivity;
import com.transsion.gamead.deeplink.TwaActivity;
import com.transsion.gamead.impl.BaseAdLoader;
import com.transsion.gamead.statistics.AdResult;
import com.transsion.gamead.statistics.track.AdStatListener;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.util.GameSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows one float ad at a time inside a container in the activity, taking ads from
 * AdCache. showState is 0 when idle, 4 when a show is requested and 5 while
 * showing.
 */
public class FloatAdView extends BaseAdLoader implements AdCache.FloatAdListener {
    /**
     * Decided once when the class loads. FloatAdInfoLoader reads the same flag.
     */
    public static final boolean debugLog = Log.isLoggable("GameFloatAd", Log.VERBOSE);
    private final AdCache adController;
    private FloatView adView;
    // 0: idle, 4: show requested, 5: showing
    private final AtomicInteger showState = new AtomicInteger(0);
    public final Activity activity;
    private ViewGroup container;
    /**
     * Set when show runs while an ad is on screen. It lets closeFloatAd still remove the view
     * after showState was moved to 4.
     */
    private volatile boolean showPending;
    /**
     * Set by show and tryShow and not cleared by close, so later taps and failures still report to
     * the last listener given.
     */
    GameAdShowListener adShowListener;
    final AdStatListener tracker;




    public FloatAdView(
            Activity activity,
            ViewGroup.LayoutParams layoutParams,
            AdStatListener tracker
    ) {
        super("Float");
        this.activity = activity;
        this.adController = GameSdkUtils.getFloatAdManager();
        // From this point on, the manager can call onCacheUpdated and the download callbacks on
        // this object.
        this.adController.addListener(this);
        this.attachContainer(layoutParams);
        this.tracker = tracker;
        if (debugLog) {
            Log.v("GameFloatAd", "GameFloatAd()-> ");
        }
    }

    @Override
    protected void loadAd() {
    }

    public void closeAd() {
        this.closeFloatAd(false);
    }

    /**
     * userOperator is true for a tap on the close button and false for closeAd, and it is passed
     * on to tracker.onClose.
     */
    void closeFloatAd(boolean userOperator) {
        if (activity == null || container == null || adView == null) {
            return;
        }

        GameSDKUtils.logger.info("Float AD onClose. userOperator = " + userOperator);

        // The state returns to idle even when nothing is removed. The view is removed only when an
        // ad was showing, or when show moved a showing ad to state 4 and set showPending. Removal
        // clears the view's ad and detaches it, and the next showAd adds it back to the container.
        int oldState = showState.getAndSet(0);
        if (oldState == 5 || this.showPending) {
            AdInfo adInfo = adView.getFloatAdInfo();
            adView.setFloatAdInfo(null);
            container.removeView(adView);
            if (adShowListener != null) {
                adShowListener.onAdDismissed();
            }
            if (tracker != null && adInfo != null) {
                tracker.onClose(adInfo, userOperator);
            }
        }
        this.showPending = false;
    }

    /**
     * Reuses a view with id float_ad_container when the activity has one, and otherwise creates a
     * FrameLayout with that id only when layoutParams is given. If there is no view and no params,
     * or the activity is finishing or destroyed, container stays null and later shows fail with
     * notReady.
     */
    public void attachContainer(ViewGroup.LayoutParams layoutParams) {
        int containerId = R.id.float_ad_container;
        View view = activity.findViewById(containerId);
        if (view == null && layoutParams != null) {
            FrameLayout container = new FrameLayout(activity);
            // The caller's params object is changed in place.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setId(R.id.float_ad_container);
            activity.addContentView(container, layoutParams);
            view = container;
        } else if (view != null && layoutParams != null) {
            view.setLayoutParams(layoutParams);
        }

        if (view instanceof ViewGroup && !activity.isDestroyed() && !activity.isFinishing()) {
            this.container = (ViewGroup) view;
        } else {
            this.container = null;
        }

        // The ad view is built only once, so a later call with a different container keeps the old
        // view, and showAd moves it across.
        if (this.adView == null) {
            this.adView = this.createAdView();
        }
    }

    /**
     * Returns null when there is no container. The view measures 180 by 100 dp, for example 360 by
     * 200 pixels at density 2.0, and stays invisible until showAd binds an ad.
     */
    private FloatView createAdView() {
        if (this.container != null) {
            Context context = this.container.getContext();
            FloatView adView = new FloatView(context);
            adView.setId(R.id.float_ad);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            float widthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, metrics);
            float heightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
            adView.setLayoutParams(new FrameLayout.LayoutParams((int) widthPx, (int) heightPx));
            container.addView(adView);
            adView.requestLayout();
            adView.setVisibility(View.INVISIBLE);
            return adView;
        }
        return null;
    }

    /**
     * The load listener hears about every cache update, whether or not a show is waiting.
     */
    @Override
    public void onCacheUpdated() {
        // Only a pending show request (state 4) leads to display. Idle and showing states just let
        // the cache refresh.
        int showType = this.showState.get();
        boolean showImmediately = showType == 4;
        if (this.loadListener != null) {
            this.loadListener.onAdLoaded();
        }

        GameSDKUtils.logger.info("Float AD onAdLoaded ");
        if (showImmediately) {
            // Downloads report on OkHttp's thread; views are only touched on the main thread.
            AdInitializer.get().handler.post(this::showAd);
        }
    }

    /**
     * 有广告缓存的话, 直接显示
     */
    public void tryShow(GameAdShowListener listener) {
        // Unlike show, this leaves showState alone. With an empty cache it fails at once instead
        // of waiting for onCacheUpdated.
        this.adShowListener = listener;
        if (activity == null) {
            if (listener != null) {
                listener.onAdFailedToShow(-1, "activity is null or destroyed");
            }
            GameSDKUtils.logger.info("Float AD onShowFailed. activity is null or destroyed");
            return;
        }

        boolean success = this.showAd();
        if (!success) {
            notifyShowResult(null, false, "notReady");
        }
    }

    public void show(GameAdShowListener listener) {
        this.adShowListener = listener;
        if (activity == null) {
            if (listener != null) {
                listener.onAdFailedToShow(-1, "activity is null or destroyed");
            }
            GameSDKUtils.logger.info("Float AD onShowFailed. activity is null or destroyed");
            return;
        }

        // Recording state 4 before showAd runs means that if the cache is empty, the next
        // onCacheUpdated still finds the request and shows an ad.
        int preState = this.showState.getAndSet(4);
        GameSDKUtils.logger.debug("Float: show()-> current show status = " + preState);
        // A show made while an ad is on screen marks that ad pending, so closeFloatAd can still
        // remove it although the state now reads 4.
        if (preState == 5) {
            this.showPending = true;
        }
        this.showAd();
    }

    /**
     * Returns false and reports the failure when there is no container or no cached ad. Otherwise
     * it gets the next ad from AdCache, binds it and reports a successful show.
     */
    private boolean showAd() {
        GameSDKUtils.logger.info("Float: AD begin show");
        // With no container there is nowhere to show, so no ad is taken.
        if (this.container == null) {
            notifyShowResult(null, false, "notReady");
            return false;
        }
        AdInfo adInfo = AdCache.getInstance().getNextAd();
        if (adInfo == null) {
            notifyShowResult(null, false, "noCache");
            return false;
        }

        if (tracker != null) {
            tracker.onShowStart(adInfo);
        }

        // prevState 5 means the view is already attached and only its ad is replaced. Any other
        // value means closeFloatAd may have detached it.
        int prevState = showState.getAndSet(5);
        this.showPending = false;

        if (this.adView == null) {
            this.adView = this.createAdView();
        } else if (prevState != 5) {
            final ViewParent parent = adView.getParent();

            // Moves the view into the current container when it sits in another parent, or adds it
            // back when closeFloatAd detached it.
            if (parent != container) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                    container.addView(adView);
                } else if (parent == null) {
                    container.addView(adView);
                }
            }
        }

        boolean activityReady = activity != null && !activity.isDestroyed() && !activity.isFinishing();
        if (activityReady) {
            GameSDKUtils.logger.info("Show Float: " + adInfo.toString());
            adView.setFloatAdInfo(adInfo);
            AppCompatImageView imageView = this.adView.getAdView();
            // The image is read from the file saved with the ad, not loaded from its URL.
            imageView.setImageURI(Uri.fromFile(adInfo.imageFile));
            this.adView.setVisibility(View.VISIBLE);
            // New listeners are set on every show, so a tap reports the ad that was bound at that
            // moment.
            imageView.setOnClickListener(new FloatAdClickListener(this, adInfo));
            this.adView.getCloseLayout().setOnClickListener(new CloseClickListener(this));
        }
        notifyShowResult(adInfo, true, null);
        return true;
    }

    /**
     * failureReason is passed to the tracker, "noCache" or "notReady", and null on
     * success.
     */
    private void notifyShowResult(AdInfo info, boolean success, String failureReason) {
        GameAdShowListener showListener = this.adShowListener;
        if (showListener != null) {
            if (success) {
                // A success reports shown and then impression, always together.
                showListener.onAdShown();
                showListener.onAdImpression();
                GameSDKUtils.logger.info("Float AD onShow");
            } else {
                // Every failure reaches the listener with code -3 and "not ready". Only the
                // tracker receives the specific reason.
                showListener.onAdFailedToShow(-3, "not ready");
                GameSDKUtils.logger.info("Float AD onShowFailed. not ready");
            }
        }

        if (tracker != null) {
            tracker.onShowResult(info, new AdResult<>(success, failureReason, null));
        }
    }


    public void setLoadListener(GameAdLoadListener loadListener) {
        this.loadListener = loadListener;
        // A listener set after ads are already cached is told at once, rather than waiting for the
        // next cache update.
        if (this.adController.hasImages() && loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    /**
     * Starts a fixed activity class inside the ad's package through an explicit component and
     * passes this app's package, the ad id and the image URL. If the start throws, the exception
     * is caught and false is returned so that handleClick can fall back to URLs. Only a successful
     * start is tracked as an app launch.
     */
    public boolean launchTransparentActivity(AdInfo info) {
        boolean success = false;
        String packageName = info.pkg;
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, "com.transsion.game.analytics.TransparentActivity");
            intent.putExtra("pkg", activity.getPackageName());
            intent.putExtra("floatId", info.id);
            intent.putExtra("imgUrl", info.imageUrl);
            activity.startActivity(intent);
            success = true;
            if (tracker != null) {
                tracker.onAppLaunch(info, "start");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    private boolean openUrl(Activity activity, String url) {
        // An empty URL, or an appId query value of "0", returns false so the caller tries its next
        // option.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String appId = uri.getQueryParameter("appId");
        if (!TextUtils.isEmpty(appId) && appId.equals("0")) {
            return false;
        }

        String host = uri.getHost();
        // Play Store links get a referrer built from this app's package, the SDK key and the shown
        // ad's id. With package P, key K and id 42 this is
        // utm_source=P&utm_medium=float&utm_term=K&utm_content=42&utm_campaign=none, encoded as
        // one value. It is only added while the float view still holds an ad.
        if (host.contains("play.google.com")) {
            try {
                AdInfo adInfo = adView.getFloatAdInfo();
                if (adInfo != null) {
                    Context context = CoreUtil.getContext();
                    String pkg = context.getPackageName();
                    String sdkKey = GameCoreInitializer.get().appKey;
                    String utmContent = "utm_source=" + pkg + "&utm_medium=float&utm_term=" + sdkKey + "&utm_content=" + adInfo.id + "&utm_campaign=none";
                    utmContent = URLEncoder.encode(utmContent, "UTF-8");
                    uri = uri.buildUpon().appendQueryParameter("referrer", utmContent).build();
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Other links keep any utm_source they already have, and get the app key as utm_source
            // only when it is missing.
            String utm_source = uri.getQueryParameter("utm_source");
            if (TextUtils.isEmpty(utm_source)) {
                uri = uri.buildUpon().appendQueryParameter("utm_source", AdInitializer.get().getAppKey()).build();
            }
        }

        boolean success = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // The target opens in its own task. Any failure to start it, such as no app handling
            // the URI, makes the method return false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(intent);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Reports the jump start, then picks a route by adType. 0 tries the ad app's transparent
     * activity and falls back to downUrlBackup and then downUrl, 1 opens an in-app page, and 3
     * opens downUrl in a browser. Any other adType stops after the jump start.
     */
    static void handleClick(FloatAdView floatAd, AdInfo adInfo, final Activity activity) {
        if (floatAd.tracker != null) {
            floatAd.tracker.onJumpStart(adInfo);
        }

        boolean result;
        String openedUrl;
        switch (adInfo.adType) {
            case 0: {
                // transparent activity
                boolean launch = floatAd.launchTransparentActivity(adInfo);
                // The jump result is reported only when the direct launch failed, because
                // launchTransparentActivity records a successful launch itself. Example: the
                // launch fails, downUrlBackup is empty and downUrl opens, so the result is success
                // with downUrl.
                if (!launch) {
                    result = floatAd.openUrl(activity, adInfo.downUrlBackup);
                    if (result) {
                        openedUrl = adInfo.downUrlBackup;
                    } else {
                        result = floatAd.openUrl(activity, adInfo.downUrl);
                        if (result) {
                            openedUrl = adInfo.downUrl;
                        } else {
                            openedUrl = null;
                        }
                    }
                    if (result) {
                        if (floatAd.tracker != null) {
                            floatAd.tracker.onJumpResult(adInfo, new AdResult<>(true, null, openedUrl));
                        }
                    } else {
                        if (floatAd.tracker != null) {
                            floatAd.tracker.onJumpResult(adInfo, new AdResult<>(false, null, openedUrl));
                        }
                    }
                }
            }
            break;
            case 1: {
                // WebView
                result = false;
                try {
                    // screen 1 opens GmaActivity and 2 opens TwaActivity. The same value is also
                    // passed as "orientation". Any other value opens nothing and the jump fails.
                    if (adInfo.screen == 1) {
                        Intent intent = new Intent(activity, GmaActivity.class);
                        intent.putExtra("gamesdk_url", adInfo.downUrl);
                        intent.putExtra("appId", GameCoreInitializer.get().appKey);
                        intent.putExtra("orientation", adInfo.screen);
                        activity.startActivity(intent);
                        floatAd.tracker.onPageOpen(adInfo, "webview");
                    } else if (adInfo.screen == 2) {
                        Intent intent = new Intent(activity, TwaActivity.class);
                        intent.putExtra("gamesdk_url", adInfo.downUrl);
                        intent.putExtra("appId", GameCoreInitializer.get().appKey);
                        intent.putExtra("orientation", adInfo.screen);
                        activity.startActivity(intent);
                        floatAd.tracker.onPageOpen(adInfo, "twa");
                    }
                    // This runs after startActivity, so if startActivity throws, the line is
                    // skipped and result stays false.
                    result = adInfo.screen == 1 || adInfo.screen == 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result) {
                    if (floatAd.tracker != null) {
                        floatAd.tracker.onJumpResult(adInfo, new AdResult<>(true, null, null));
                    }
                } else {
                    if (floatAd.tracker != null) {
                        floatAd.tracker.onJumpResult(adInfo, new AdResult<>(false, null, null));
                    }
                }
            }
            break;
            case 3: {
                // onClick 跳转到browser
                result = floatAd.openUrl(activity, adInfo.downUrl);
                // openedUrl is null on failure, so the tracker only records a URL that was
                // actually opened.
                openedUrl = result ? adInfo.downUrl : null;
                if (result) {
                    if (floatAd.tracker != null) {
                        floatAd.tracker.onJumpResult(adInfo, new AdResult<>(true, null, openedUrl));
                    }
                } else {
                    if (floatAd.tracker != null) {
                        floatAd.tracker.onJumpResult(adInfo, new AdResult<>(false, null, openedUrl));
                    }
                }
            }
            break;
        }
    }

    /**
     * Forwards download events from AdCache to the tracker.
     */
    @Override
    public void onDownloadStart(AdInfo info) {
        if (this.tracker != null) {
            this.tracker.onDownloadStart(info);
        }
    }

    @Override
    public void onDownloadResult(AdInfo info, boolean success, String result) {
        if (this.tracker != null) {
            // The result string becomes the AdResult's message.
            this.tracker.onDownloadResult(info, new AdResult<>(success, result, null));
        }
    }
}
