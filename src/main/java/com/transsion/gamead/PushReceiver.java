/*
 * Receiver that logs each broadcast it gets and does nothing else.
 */
package com.transsion.gamead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.transsion.gamecore.util.GameSDKUtils;

/**
 * The receiver AdInitializer registers with the push SDK; it only logs the messages it gets.
 */
class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, as receivers do by default; Intent.toString shows the action
        // and component but not extra values.
        GameSDKUtils.logger.info("Push message received: " + intent);
    }
}
