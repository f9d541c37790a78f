/*
 * A short-lived screen that stays open only for a key that the static activeKeys map marks true.
 * The key comes from the long extra "KEY.DATA". The screen ignores the back button and closes when
 * a local broadcast for its key arrives. Finishing it removes the key and plays a fade-out.
 */
package com.transsion.gamead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AdProcessActivity extends AppCompatActivity {
    private long dataKey;
    private BroadcastReceiver dismissReceiver;
    /**
     * Static, so every instance shares it; a key missing from the map or mapped to false makes
     * onCreate finish at once.
     */
    private static final LongSparseArray<Boolean> activeKeys = new LongSparseArray<>(4);

    @Override
    public void finish() {
        super.finish();
        // Removing the key means a later launch with the same key finishes immediately.
        if (dataKey > 0) {
            activeKeys.remove(dataKey);
        }
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_process);
        dataKey = getIntent().getLongExtra("KEY.DATA", -1L);
        // A missing extra defaults to -1 and ends the activity here.
        if (dataKey < 0L) {
            finish();
            return;
        }
        final Boolean active = activeKeys.get(dataKey);
        if (active == null || !active) {
            finish();
            return;
        }
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                AdProcessActivity.this.finish();
            }
        };
        // The action includes the key, so key 7 listens only for "actionOf7" and ignores dismiss
        // broadcasts meant for other keys.
        LocalBroadcastManager.getInstance(this).registerReceiver(dismissReceiver, new IntentFilter("actionOf" + dataKey));
    }

    /**
     * Left empty, so Back never closes the screen; only the dismiss broadcast or a failed check in
     * onCreate do.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate finished early, so only a registered receiver is
        // unregistered.
        if (null != dismissReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }
    }
}
