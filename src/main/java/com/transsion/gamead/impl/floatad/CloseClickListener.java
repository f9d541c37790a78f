/*
 * Closes the float ad through its owner with userOperator true, so the tracker records a close
 * made by the user.
 */
package com.transsion.gamead.impl.floatad;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FloatAdView owner;

    CloseClickListener(FloatAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.closeFloatAd(true);
    }
}
