/*
 * Handles several system broadcasts and one custom broadcast. Screen on and off set a shared flag.
 * The custom track action forwards an event carried in the intent extras. A connectivity change
 * flushes all pending events when the network is up and the screen is on. A location-provider
 * change schedules a submit when GPS or network location is enabled. Each branch catches its own
 * exceptions, so no failure leaves onReceive.
 */
package com.transsion.analytics;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import athena.sdk.core.util.AthenaLogger;
import com.transsion.athena.data.TrackData;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
class SystemEventReceiver extends BroadcastReceiver {

  public static final int DEFAULT_FLAG = 0;
  /**
   * Kept per receiver instance, so a newly registered instance skips its first connectivity
   * broadcast again.
   */
  private boolean ignoreConnectivityChange = true;

  @Override public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
      AthenaLogger.screenOn = false;
    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
      AthenaLogger.screenOn = true;
    } else if ("com.transsion.athena.track_event".equals(action)) {
      AthenaLogger.logger.info("Athena receive action = " + action);
      try {
        // A missing tid extra becomes 0. The session id, when present, is added to the event
        // params under "scode" before forwarding.
        long tid = intent.getLongExtra("tid", 0L);
        String eventId = intent.getStringExtra("eventName");
        TrackData trackData = intent.getParcelableExtra("trackData");
        String scode = intent.getStringExtra("sessionId");
        if (!TextUtils.isEmpty(scode)) {
          trackData.getParams().put("scode",scode);
        }
        AthenaAnalytics.getInstance(tid).trackEvent(eventId, trackData, tid);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
      // the first connectivity broadcast arrives right after registration and is skipped
      if (ignoreConnectivityChange) {
        ignoreConnectivityChange = false;
        return;
      }
      try {
        boolean networkConnected = AthenaLogger.isNetworkConnected(context);
        // Both conditions are required; a connection gained while the screen is off sends nothing.
        if (networkConnected && AthenaLogger.screenOn) {
          AthenaAnalytics.submitAll();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if(LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
      // Without fine location permission the broadcast is ignored and the provider state is never
      // read.
      if(!AthenaLogger.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) return;
      try {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider being enabled is enough to schedule the submit with its fixed arguments.
        if(gpsEnable || networkEnable) {
          AthenaAnalytics.getInstance(9999).scheduleSubmit(502, 3000L);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }
}
