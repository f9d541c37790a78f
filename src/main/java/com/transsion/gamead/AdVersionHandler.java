/*
 * Adds the "ad_version" string, looked up from the held context, to each event data build passed
 * to handle.
 */
package com.transsion.gamead;

import android.content.Context;

import com.transsion.gamecore.statistics.AthenaHelper;
import com.transsion.gamecore.statistics.EventDefaultHandler;

class AdVersionHandler implements EventDefaultHandler {
    final Context context;

    AdVersionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(AthenaHelper.DataBuild build) {
        build.putString("ad_version", AdVersionUtil.getAdVersion(context));
    }
}
