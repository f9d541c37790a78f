/*
 * Wraps TopOn's ATNative for NativeAdApi, with BaseAdLoader holding the loading state and
 * listeners. The constructor creates the ATNative with a network listener that ends each load, and
 * requestAd sizes the ad from the screen before asking for one. show takes the loaded NativeAd,
 * attaches the shared ATNativeAdView to the caller's container, and either lets the SDK render an
 * express ad or fills a layout from the binder's ids with the ad's material. Event and dislike
 * listeners pass impressions, clicks and close taps to the show listener, the tracker and the view
 * tree, and refresh drops everything and requests again.
 */
package com.transsion.gamead.impl.topon;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.IATThirdPartyMaterial;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.transsion.core.CoreUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adapts TopOn's ATNative to NativeAdApi. One ATNativeAdView is created per instance and reused by
 * every render until refresh replaces it.
 */
public class TopOnNativeAd extends BaseAdLoader implements NativeAdApi {

    /**
     * Computed once at class load from the debug flag or verbose logging on the GameRewardedAd
     * tag.
     */
    private static final boolean DEBUG = AdInitializer.get().debugMode
            || Log.isLoggable("GameRewardedAd", Log.VERBOSE);

    ATNative atNative;
    /**
     * Read when the instance is created; fields initialise in order, so tracker below is built
     * with this value, which may be null or blank.
     */
    String adUnitId = GameSdkUtils.getNativeAdUnitId();
    /**
     * Zero until requestAd runs; show uses them for the view's layout size and for the media
     * height.
     */
    int adWidth;
    int adHeight;
    /**
     * The ad currently bound to adView; show and refresh destroy it before replacing or dropping
     * it.
     */
    NativeAd nativeAd;

    /**
     * The container from the last show, which refresh empties.
     */
    ViewGroup container;
    ATNativeAdView adView;

    private NativeEvent tracker = new NativeEvent(adUnitId);

    /**
     * With a blank unit id, atNative and adView stay null. load() then reports -1 and show()
     * returns early.
     */
    public TopOnNativeAd() {
        super("GameNativeAd");
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            return;
        }
        // This listener serves every makeAdRequest on this ATNative. Its callbacks end the loading
        // state started by requestAd.
        atNative = new ATNative(CoreUtil.getContext(), adUnitId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.i("GameRewardedAd","onNativeAdLoaded");
                onLoadSucceeded();
                tracker.markLoad(true); tracker.send();
                GameSDKUtils.logger.log("TopOn Native ad loaded.");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.i("GameRewardedAd","TopOn onNativeAdLoadFail:"+ adError.getFullErrorInfo());
                // The SDK gives the code as a string; it is parsed to an int for BaseAdLoader's
                // failure path before the tracker and logs run.
                onLoadFailed(Integer.parseInt(adError.getCode()),adError.getDesc());
                tracker.markLoad(false); tracker.send();
                String firstMessage = String.format(Locale.ENGLISH, "code: %s, message: %s",
                        adError.getCode(), adError.getDesc());
                GameSDKUtils.logger.logError(firstMessage);
                GameSDKUtils.logger.log("TopOn Native ad load failed. " + adError.toString());
            }
        });
        // adView has no initial value, so this always creates the one view the instance starts
        // with.
        if (adView == null) {
            adView = new ATNativeAdView(CoreUtil.getContext());
        }
    }

    private void requestAd() {
        startLoading();
        Context context = AdInitializer.get().application;
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

        if (atNative != null) {
            // Sizes follow the screen: at density 2.0 the 10 dp padding is 20 px, so a 1080 px
            // wide screen gives adWidth 1080 - 40 = 1040 and adHeight 680 - 40 = 640.
            int padding = dpToPx(context,10);
            adWidth = context.getResources().getDisplayMetrics().widthPixels-padding*2;
            adHeight = dpToPx(context,340)-padding*2;
            HashMap<String, Object> localMap = new HashMap<>();
            localMap.put("key_width", adWidth);
            localMap.put("key_height", adHeight);
            // The size reaches the SDK only through this local extras map under key_width and
            // key_height, set again before every request.
            atNative.setLocalExtra(localMap);
            atNative.makeAdRequest();
        }
    }

    @Override
    protected void loadAd() {
        requestAd();
    }

    @Override
    public void load(GameAdLoadListener loadListener) {
        this.loadListener = loadListener;
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            GameSDKUtils.logger.logError("TopOn Native AD Unit Id is not Set!");
            // A blank unit id fails at once with -1 and never starts loading.
            loadListener.onAdFailedToLoad(-1, "TopOn Native AD Unit Id is not Set!");
            return;
        }
        // A request already in flight is left alone; its callbacks answer through BaseAdLoader.
        if (isLoading()) {
            return;
        }
        requestAd();
    }

    @Override
    public void show(GameNativeAdView container, GameNativeAdViewBinder gameViewBinder,GameAdShowListener showListener) {
        // A blank unit id means atNative is null, so the call ends here before any use of it.
        if (adUnitId == null || adUnitId.trim().length() == 0) {
            return;
        }
        // track the user's show intent
        tracker.markUserShow(); tracker.send();

        this.showListener = showListener;
        this.container = container;

        NativeAd newNativeAd;
        // When getNativeAd gives null, show ends without calling the show listener.
        newNativeAd = atNative.getNativeAd();//NOT check ads is ready or not!!!
        if(newNativeAd != null){
            // The shared view is emptied of the previous render and added to the container only
            // when it has no parent, because an Android view sits in one parent at a time; once
            // attached it stays where it is.
            if(adView != null ){
                adView.removeAllViews();
                if (adView.getParent() == null) {
                    container.addView(adView, new FrameLayout.LayoutParams(adWidth, adHeight));
                }
            }
            // The previous ad is released before the new one takes its place.
            if (nativeAd != null) {
                nativeAd.destory();
            }
            nativeAd = newNativeAd;
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("GameRewardedAd","native ad onAdImpressed:\n" + entity.toString());
                    if(showListener != null){
                        // An impression is reported to the listener as both shown and impression.
                        showListener.onAdShown();
                        showListener.onAdImpression();
                    }
                    tracker.markShow(true); tracker.send();
                    GameSDKUtils.logger.log("TopOn Native ad impression.");
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("GameRewardedAd","TopOn native ad onAdClicked:\n" + entity.toString());
                    tracker.markClick(); tracker.send();
                    GameSDKUtils.logger.log("TopOn Native ad click.");
                    if(showListener != null){
                        showListener.onAdClicked();
                    }
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i("GameRewardedAd","TopOn native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i("GameRewardedAd","TopOn native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i("GameRewardedAd","TopOn native ad onAdVideoProgress:"+progress);
                }

            });

            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("GameRewardedAd","native ad onAdCloseButtonClick");
                    // The close button only detaches the view from its parent; nativeAd and the
                    // loading state are left as they are.
                    if (view.getParent() != null) {
                        ((ViewGroup)(view.getParent())).removeView(view);
                    }
                }
            });

            ATNativePrepareInfo info = null;

            // Media height keeps a 1024:600 shape from adWidth: 1040 px wide gives 624000 / 1024 =
            // 609 px after integer division.
            int heightPx = adWidth * 600 / 1024;// 1.7

            // adWidth is 0 before any request, which gives 0 here; the height then falls back to
            // wrap_content.
            if(heightPx<=0){
                heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // An express ad renders itself into adView, and info stays null for prepare.
            if (nativeAd.isNativeExpress()) {
                nativeAd.renderAdContainer(adView, null);
            } else {

                info = new ATNativePrepareInfo();
                // The binder's fields are used as they stand: titleViewId names the layout
                // inflated, and the ids below pick its views.
                View mGridAdLayout = LayoutInflater.from(container.getContext()).inflate(gameViewBinder.titleViewId, null);
                IATThirdPartyMaterial material = nativeAd.getAdMaterial();

                TextView titleView = mGridAdLayout.findViewById(gameViewBinder.bodyViewId);
                TextView textView = mGridAdLayout.findViewById(gameViewBinder.advertiserViewId);
                TextView ctaView = mGridAdLayout.findViewById(gameViewBinder.iconViewId);
                TextView from = mGridAdLayout.findViewById(gameViewBinder.storeViewId);
                ImageView iconView = mGridAdLayout.findViewById(gameViewBinder.callToActionViewId);
                FrameLayout mainView = mGridAdLayout.findViewById(gameViewBinder.mediaViewId);
                ImageView adLogoView = mGridAdLayout.findViewById(gameViewBinder.adChoicesPlacement);

                // Views added here become the ad's clickable area through setClickViewList.
                ArrayList<View> clickViews = new ArrayList<>();
                //Data Source 数据源
                String title = material.getTitle();
                String text = material.getDescriptionText();
                View adIconView = material.getAdIconView();
                String iconUrl = material.getIconImageUrl();
                String actionText = material.getCallToActionText();
                View adMediaView = material.getAdMediaView(mainView);
                String choicesUrl = material.getAdChoiceIconUrl();
                String adFrom = material.getAdFrom();
                View choicesView = material.getAdLogoView();
                // Set data 设置数据
                titleView.setText(title);
                info.setTitleView(titleView);
                clickViews.add(titleView);
                textView.setText(text);
                info.setDescView(textView);
                clickViews.add(textView);
                // An empty call-to-action hides the view, yet it stays registered as the cta view
                // and as a click view.
                if (!TextUtils.isEmpty(actionText)) {
                    ctaView.setText(actionText);
                } else {
                    ctaView.setVisibility(View.GONE);
                }
                info.setCtaView(ctaView);
                clickViews.add(ctaView);

                if (!TextUtils.isEmpty(iconUrl)) {
                    iconView.setImageURI(Uri.parse(iconUrl));
                }
                // Main media is picked in order: the SDK's own media view, else a VideoView for a
                // video URL, else an ATNativeImageView for the main image URL.
                if (adMediaView != null) { //Set mainview 设置大图
                    // The SDK's view may still sit in an earlier layout; it is detached first,
                    // since adding a view that already has a parent throws.
                    if (adMediaView.getParent() != null) {
                        ((ViewGroup) (adMediaView.getParent())).removeView(adMediaView);
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            heightPx);
                    lp.gravity = Gravity.CENTER;
                    adMediaView.setLayoutParams(lp);
                    mainView.addView(adMediaView, lp);
                    clickViews.add(adMediaView);
                } else if (!TextUtils.isEmpty(material.getVideoUrl())) {
                    Context context = mGridAdLayout.getContext();
                    String videoUrl = material.getVideoUrl();
                    VideoView videoView = new VideoView(context);
                    videoView.setVideoURI(Uri.parse(videoUrl));
                    videoView.setOnPreparedListener(new NativeVideoPreparedListener(this));
                    videoView.start();
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            heightPx);
                    lp.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(lp);
                    mainView.addView(videoView, lp);
                    clickViews.add(videoView);
                } else {
                    ATNativeImageView imageView = new ATNativeImageView(mGridAdLayout.getContext());
                    String mainImageUrl = material.getMainImageUrl();
                    imageView.setImage(mainImageUrl);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
                    imageView.setLayoutParams(lp);
                    mainView.addView(imageView, lp);
                    info.setMainImageView(imageView);
                    clickViews.add(imageView);
                }
                //Set other elements 设置其他元素

                if (!TextUtils.isEmpty(adFrom)) {
                    from.setText(adFrom);
                } else {
                    from.setVisibility(View.GONE);
                }
                info.setAdFromView(from);

                if (!TextUtils.isEmpty(choicesUrl)) { //Show the ad choices icon when the ad provides one
                    adLogoView.setImageURI(Uri.parse(choicesUrl));
                    info.setAdLogoView(adLogoView);
                }
                //Place the ad choices view at the bottom right
                FrameLayout.LayoutParams adLogoLayoutParams = new FrameLayout.LayoutParams(dpToPx(mGridAdLayout.getContext(),40),dpToPx(mGridAdLayout.getContext(),10));
                adLogoLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                info.setChoiceViewLayoutParams(adLogoLayoutParams);
                info.setClickViewList(clickViews);
                nativeAd.renderAdContainer(adView, mGridAdLayout);
            }
            nativeAd.prepare(adView, info);
        }
    }

    /**
     * Releases the current ad and view, empties the container, takes a fresh view, then requests a
     * new ad without checking isLoading().
     */
    @Override
    public void refresh() {
        // adView is replaced only when one existed, so an instance with a blank unit id keeps a
        // null view.
        if (nativeAd != null) {
            nativeAd.destory();
            nativeAd = null;
        }
        if (adView != null) {
            // The whole container is emptied, including any children the caller placed there
            // besides adView.
            if (container != null) container.removeAllViews();
            adView.destory();
            adView = new ATNativeAdView(CoreUtil.getContext());
        }
        requestAd();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 + 0.5 = 26.75, which the int
     * cast truncates to 26.
     */
    private int dpToPx(Context context,float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
