/*
 * Loads a native ad through AdHelper with the SDK started for key aha, then builds a game layout
 * whose views get fresh ids recorded in a GameNativeAdViewBinder and shows the ad into a
 * GameNativeAdView. The assertions check which views the NativeAdView inside it takes as headline
 * and media view, the text filled in, and the visibility of slots the ad leaves empty. They also
 * check that closing the ad starts a fresh load reported on the listener given to loadNative.
 */
package com.transsion.gamead.impl.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.transsion.TestSupport;
import com.transsion.gamead.AdHelper;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;
import com.transsion.gamead.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobNativeTest {

    @Test
    public void nativeAdFillsTheGamesViewAndReloadsWhenClosed() throws Exception {
        // Whatever start returns is stopped at once; the unit id checked below, aha-native,
        // carries the key passed here.
        GameRun.start("aha", true).stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRun.Listener listener = new GameRun.Listener();
        AdHelper.loadNative(listener);
        // The views are built only after the load has reported, so the assertions right after
        // showNative need no wait.
        TestSupport.waitFor(() -> listener.events.contains("loaded"));

        // the game's native layout, with the ids its binder names
        GameNativeAdViewBinder binder = new GameNativeAdViewBinder();
        LinearLayout layout = new LinearLayout(activity);
        // The frame gets the media id while the MediaView sits inside it; the getMediaView check
        // expects that inner view, not the frame.
        FrameLayout media = add(layout, new FrameLayout(activity), id -> binder.mediaViewId = id);
        MediaView mediaView = new MediaView(activity);
        media.addView(mediaView);
        TextView headline = add(layout, new TextView(activity), id -> binder.bodyViewId = id);
        TextView body = add(layout, new TextView(activity), id -> binder.advertiserViewId = id);
        Button action = add(layout, new Button(activity), id -> binder.iconViewId = id);
        ImageView icon = add(layout, new ImageView(activity), id -> binder.callToActionViewId = id);
        TextView price = add(layout, new TextView(activity), id -> binder.starRatingViewId = id);
        RatingBar rating = add(layout, new RatingBar(activity), id -> binder.priceViewId = id);
        TextView store = add(layout, new TextView(activity), id -> binder.storeViewId = id);
        binder.adChoicesView = layout;
        GameNativeAdView nativeAdView = new GameNativeAdView(activity);
        activity.setContentView(nativeAdView);

        GameRun.Listener shown = new GameRun.Listener();
        AdHelper.showNative(nativeAdView, binder, shown);
        // showNative is expected to put a NativeAdView as the first child of the game's view; the
        // cast throws ClassCastException if anything else is there.
        NativeAdView adView = (NativeAdView) nativeAdView.getChildAt(0);
        assertSame(headline, adView.getHeadlineView());
        assertEquals("Sample ad aha-native", headline.getText().toString());
        assertEquals("Stand-in native ad for unit aha-native.", body.getText().toString());
        assertEquals("Open", action.getText().toString());
        // The ad fills no icon, price, rating or store: the icon view is expected GONE, the other
        // three INVISIBLE.
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(View.INVISIBLE, price.getVisibility());
        assertEquals(View.INVISIBLE, rating.getVisibility());
        assertEquals(View.INVISIBLE, store.getVisibility());
        assertSame(mediaView, adView.getMediaView());
        // The listener given to showNative is expected to record nothing here.
        assertEquals(List.of(), shown.events);

        // Closing the shown ad starts a new load whose result goes to the load listener, giving it
        // a second loaded.
        AdHelper.closeNative();
        TestSupport.waitFor(() -> listener.events.size() == 2);
        assertEquals(List.of("loaded", "loaded"), listener.events);
    }

    /**
     * Gives the view a fresh id and hands that id to the sink so the caller can store it in a
     * binder field. It then adds the view to the layout and returns it with its own type, so
     * callers keep TextView, Button and so on without casts.
     */
    private static <V extends View> V add(LinearLayout layout, V view, java.util.function.IntConsumer idSink) {
        view.setId(View.generateViewId());
        idSink.accept(view.getId());
        layout.addView(view);
        return view;
    }
}
