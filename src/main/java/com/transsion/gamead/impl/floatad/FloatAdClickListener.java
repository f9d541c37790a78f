/*
 * Handles a tap on the float ad image. It records the click with the owner's tracker and tells the
 * show listener, then passes the ad bound at show time to FloatAdView.handleClick.
 */
package com.transsion.gamead.impl.floatad;

import android.view.View;

import com.transsion.gamead.bean.AdInfo;

class FloatAdClickListener implements View.OnClickListener {

    final FloatAdView owner;
    final AdInfo adInfo;

    FloatAdClickListener(FloatAdView owner, AdInfo adInfo) {
        this.owner = owner;
        this.adInfo = adInfo;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.tracker != null) {
            this.owner.tracker.onClick(adInfo);
        }
        if (this.owner.adShowListener != null) {
            this.owner.adShowListener.onAdClicked();
        }
        FloatAdView.handleClick(owner, adInfo, owner.activity);
    }
}
