/*
 * Native-ad calls: load, show into a GameNativeAdView whose parts the binder names by view id, and
 * refresh.
 */
package com.transsion.gamead.impl;

import com.transsion.gamead.GameAdLoadListener;
import com.transsion.gamead.GameAdShowListener;
import com.transsion.gamead.GameNativeAdView;
import com.transsion.gamead.GameNativeAdViewBinder;

public interface NativeAdApi {
    void load(GameAdLoadListener listener);

    void show(GameNativeAdView view, GameNativeAdViewBinder binder, GameAdShowListener listener);

    void refresh();
}
