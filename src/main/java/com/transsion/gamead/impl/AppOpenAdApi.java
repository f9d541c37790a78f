/*
 * Loads an app-open ad for an activity with a showWithinSeconds value and reports to a load
 * listener.
 */
package com.transsion.gamead.impl;

import android.app.Activity;

import com.transsion.gamead.GameAdLoadListener;

public interface AppOpenAdApi {
    void loadAd(Activity activity, int showWithinSeconds, GameAdLoadListener listener);
}
