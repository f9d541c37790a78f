/*
 * Overrides none of VideoLifecycleCallbacks' methods, which are empty by default, so every video
 * event is ignored.
 */
package com.transsion.gamead.impl.admob;

import com.google.android.gms.ads.VideoController;

/**
 * Video lifecycle callbacks of the native ad shown by owner.
 */
class NativeVideoCallbacks extends VideoController.VideoLifecycleCallbacks {
    final AdmobNativeAd owner;

    NativeVideoCallbacks(AdmobNativeAd owner) {
        this.owner = owner;
    }
}
