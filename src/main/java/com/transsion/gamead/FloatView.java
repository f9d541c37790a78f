/*
 * Floating ad view built entirely in code. It has a full-size image stretched to fill the frame
 * and a half-transparent close badge with text and icon in the top end corner. Once ad info is
 * set, it also has a bottom-start badge whose icon and text follow the ad type. Children stack in
 * the order they are added, so the badges draw above the image. Callers reach the image view and
 * the close badge through getters.
 */
package com.transsion.gamead;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.transsion.core.CoreUtil;
import com.transsion.gamead.bean.AdInfo;
import com.transsion.gamecore.util.GameSDKUtils;

public class FloatView extends FrameLayout {

    private final AppCompatImageView adView;
    private final LinearLayout closeLayout;
    /**
     * Null until the first non-null setFloatAdInfo; each such call replaces it.
     */
    LinearLayout adInfoLayout;
    private AdInfo floatAdInfo;

    public FloatView(@NonNull Context context) {
        super(context);
        GameSDKUtils.logger.debug("FloatView create");
        adView = new AppCompatImageView(context);
        adView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to both dimensions without keeping its aspect ratio.
        adView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(adView);

        closeLayout = new LinearLayout(context);
        closeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END with no vertical gravity puts the close badge in the top end corner, which is on the
        // right for left-to-right layouts.
        params.gravity = Gravity.END;
        closeLayout.setLayoutParams(params);
        // 0x80000000 is ARGB black at alpha 0x80, about half transparent.
        closeLayout.setBackgroundColor(0x80000000);
        closeLayout.setGravity(Gravity.CENTER_VERTICAL);
        AppCompatTextView closeText = new AppCompatTextView(context);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 4 dp to pixels for the screen density and truncates: at density 2.75 this gives
        // 11.0, so 11 px, and at 1.5 it gives 6 px.
        int dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        lParams.setMargins(dp4, dp4, dp4, dp4);
        closeText.setLayoutParams(lParams);
        closeText.setTextColor(0xFFFFFFFF);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        closeText.setText(R.string.close);
        closeLayout.addView(closeText);
        AppCompatImageView imageView = new AppCompatImageView(context);
        int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(dp10, dp10);
        lParams1.setMarginEnd(dp4);
        imageView.setLayoutParams(lParams1);
        imageView.setImageResource(R.drawable.vector_game_sdk_close);
        closeLayout.addView(imageView);
        addView(closeLayout);
    }


    public AppCompatImageView getAdView() {
        return adView;
    }

    public LinearLayout getCloseLayout() {
        return closeLayout;
    }

    public AdInfo getFloatAdInfo() {
        return floatAdInfo;
    }

    /**
     * A null argument clears the stored info but leaves any badge already shown in place.
     */
    public void setFloatAdInfo(AdInfo floatAdInfo) {
        this.floatAdInfo = floatAdInfo;
        if (floatAdInfo != null) {
            GameSDKUtils.logger.debug("FloatView set ad info");
            // Removing the old badge first keeps repeated calls from stacking badges.
            if (adInfoLayout != null) {
                removeView(adInfoLayout);
            }
            // These children are built with the context from CoreUtil, not with the view's own
            // context.
            Context context = CoreUtil.getContext();
            adInfoLayout = new LinearLayout(context);
            adInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.START | Gravity.BOTTOM;
            adInfoLayout.setLayoutParams(params);
            adInfoLayout.setBackgroundColor(0x80000000);
            adInfoLayout.setGravity(Gravity.CENTER_VERTICAL);

            int dp12 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            int dp4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            AppCompatImageView imageView = new AppCompatImageView(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(dp12, dp12);
            lParams.setMarginStart(dp4);
            imageView.setLayoutParams(lParams);
            // adType 0 and 3 show the download icon and 1 shows the play icon; any other type
            // leaves the icon empty, though it is still sized 12 dp.
            switch (floatAdInfo.adType) {
                case 0:
                case 3:
                    imageView.setImageResource(R.drawable.game_download);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.game_play);
                    break;
            }
            adInfoLayout.addView(imageView);

            AppCompatTextView infoText = new AppCompatTextView(context);
            LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lParams1.setMargins(dp4, dp4, dp4, dp4);
            infoText.setLayoutParams(lParams1);
            infoText.setTextColor(0xFFFFFFFF);
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            // Same mapping as the icon; other types leave the text empty, so the badge shows only
            // margins and an empty icon.
            switch (floatAdInfo.adType) {
                case 0:
                case 3:
                    infoText.setText("AD Download");
                    break;
                case 1:
                    infoText.setText("AD Play");
                    break;
            }
            adInfoLayout.addView(infoText);
            addView(adInfoLayout);
        }
    }
}
