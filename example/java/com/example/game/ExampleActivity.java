/*
 * Runs the SDK's public calls one at a time from a queue of steps and prints every callback with a
 * "[game]" prefix. onCreate fills the queue and starts the first step. Each step hands control on
 * by calling next() in one of three ways: directly, through a Listener once its closing callback
 * or a failure arrives, or through the H5Entrance callback. The last step sets done, which
 * PlayGame polls. If a step never hears its closing callback, the chain stops there and done stays
 * false.
 */
package com.example.game;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.MediaView;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameAdBannerListener;
import com.transsion.gamead.GameAdRewardShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.GameRewardItem;
import com.transsion.gamead.R;
import com.transsion.gamead.policy.GamePolicy;
import com.transsion.gamead.twa.H5Entrance;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * The game's screen: it calls each ad job of the SDK in turn, opens a web page and shows the
 * policy overlay, and prints what each call called back. A step ends when its last callback comes.
 */
public class ExampleActivity extends AppCompatActivity {
    /**
     * Static so that PlayGame can poll it without a reference to the activity; only the final step
     * sets it, and volatile makes that write visible to a reader on another thread.
     */
    static volatile boolean done;
    private final Queue<Runnable> steps = new ArrayDeque<>();

    static void print(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // Each show step sits right after its load step, and a load step moves on only on
        // onAdLoaded or a failure, so no show runs before its load has called back.
        steps.addAll(Arrays.asList(
                () -> AdHelper.showBanner(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
                        new Listener("showBanner", "onAdImpression")),
                () -> AdHelper.loadInterstitial(this, new Listener("loadInterstitial", "onAdLoaded")),
                () -> AdHelper.showInterstitial(this, new Listener("showInterstitial", "onAdDismissed")),
                () -> AdHelper.loadReward(this, new Listener("loadReward", "onAdLoaded")),
                () -> AdHelper.showReward(this, new Listener("showReward", "onAdDismissed")),
                () -> AdHelper.loadNative(new Listener("loadNative", "onAdLoaded")),
                this::showNative,
                () -> AdHelper.showAppOpen(5, new Listener("showAppOpen", "onAdLoaded")),
                () -> AdHelper.loadFloat(this, new Listener("loadFloat", "onAdLoaded")),
                () -> AdHelper.showFloat(this, new FrameLayout.LayoutParams(160, 160, Gravity.END), new Listener("showFloat", "onAdImpression")),
                () -> {
                    // closeFloat is given no listener, so this step moves on by itself.
                    AdHelper.closeFloat(this);
                    next();
                },
                () -> H5Entrance.open("https://example.com/game", this, () -> {
                    print("H5Entrance.open -> callback ran");
                    // runOnUiThread keeps the next step on the main thread whichever thread runs
                    // this callback, and runs it at once if already there.
                    runOnUiThread(this::next);
                }),
                this::showPolicy,
                () -> {
                    print("all jobs called back");
                    done = true;
                }));
        next();
    }

    void next() {
        // An empty queue gives null and nothing runs, so extra calls after the last step have no
        // effect.
        Runnable step = steps.poll();
        if (step != null) {
            step.run();
        }
    }

    /**
     * Lays out child views with generated ids, copies those ids into the binder and shows the
     * loaded native ad in a GameNativeAdView added above the content. It reads the headline text
     * as soon as showNative returns, with no wait for a callback, then closes the ad and moves on
     * by itself.
     */
    private void showNative() {
        GameNativeAdViewBinder binder = new GameNativeAdViewBinder();
        LinearLayout layout = new LinearLayout(this);
        FrameLayout media = add(layout, new FrameLayout(this));
        media.addView(new MediaView(this));
        binder.mediaViewId = media.getId();
        TextView headline = add(layout, new TextView(this));
        binder.bodyViewId = headline.getId();
        binder.advertiserViewId = add(layout, new TextView(this)).getId();
        binder.iconViewId = add(layout, new Button(this)).getId();
        binder.callToActionViewId = add(layout, new ImageView(this)).getId();
        binder.starRatingViewId = add(layout, new TextView(this)).getId();
        binder.priceViewId = add(layout, new RatingBar(this)).getId();
        binder.storeViewId = add(layout, new TextView(this)).getId();
        binder.adChoicesView = layout;
        GameNativeAdView nativeAdView = new GameNativeAdView(this);
        addContentView(nativeAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        AdHelper.showNative(nativeAdView, binder, new Listener("showNative", null));
        print("showNative -> headline \"" + headline.getText() + "\"");
        AdHelper.closeNative();
        next();
    }

    private void showPolicy() {
        GamePolicy.init(this, 48, (button, checked) -> print("GamePolicy -> privacy agreed: " + checked));
        CheckBox agree = findViewById(R.id.checkbox_agree);
        print("GamePolicy.init -> overlay shown: " + (agree != null));
        if (agree != null) {
            // the player unticks and ticks the box
            agree.setChecked(!agree.isChecked());
            // Each setChecked changes the state, so a checked-change listener on the box fires
            // twice, first with the flipped value, then with the old one; the box ends as it
            // began.
            agree.setChecked(!agree.isChecked());
        }
        next();
    }

    /**
     * The id comes from View.generateViewId and is set before the view is added; the view comes
     * back as its own type so callers can chain getId().
     */
    private <V extends View> V add(ViewGroup parent, V view) {
        view.setId(View.generateViewId());
        parent.addView(view);
        return view;
    }

    /** Prints each callback of one call; the step ends with the callback named last, or a failure. */
    private class Listener implements GameAdBannerListener, GameAdRewardShowListener {
        private final String call;
        /**
         * The callback that ends the step, e.g. onAdDismissed for showInterstitial; null matches
         * no callback, leaving only failures.
         */
        private final String last;
        /**
         * Set on the first ending callback, so one listener calls next() at most once, even if
         * onAdFailedToShow is followed by onAdDismissed.
         */
        private boolean ended;

        Listener(String call, String last) {
            this.call = call;
            this.last = last;
        }

        /**
         * Both failure callbacks start with "onAdFailed", so either one ends the step just as the
         * named callback does, and the chain goes on. Example: loadReward hearing onAdFailedToLoad
         * with code -4 prints it and starts showReward.
         */
        private void heard(String callback) {
            print(call + " -> " + callback);
            if (!ended && (callback.equals(last) || callback.startsWith("onAdFailed"))) {
                ended = true;
                next();
            }
        }

        @Override
        public void onAdLoaded() {
            heard("onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode, String errorMessage) {
            heard("onAdFailedToLoad " + errorCode + " " + errorMessage);
        }

        @Override
        public void onAdOpened() {
            heard("onAdOpened");
        }

        @Override
        public void onAdClosed() {
            heard("onAdClosed");
        }

        @Override
        public void onAdImpression() {
            heard("onAdImpression");
        }

        @Override
        public void onAdShown() {
            heard("onAdShown");
        }

        @Override
        public void onAdClicked() {
            heard("onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            heard("onAdDismissed");
        }

        @Override
        public void onAdFailedToShow(int errorCode, String errorMessage) {
            heard("onAdFailedToShow " + errorCode + " " + errorMessage);
        }

        @Override
        public void onRewardEarned(GameRewardItem rewardItem) {
            // Only printed; showReward's step still waits for onAdDismissed.
            heard("onRewardEarned");
        }
    }
}
