/*
 * MediaPlayer callback that logs owner's adUnitId at info level once the video is prepared.
 */
package com.transsion.gamead.impl.topon;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Logs when the video of owner's native ad is ready to play.
 */
class NativeVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final TopOnNativeAd owner;

    NativeVideoPreparedListener(TopOnNativeAd owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Logging only: playback is not started here.
        Log.i("GameRewardedAd", "TopOn native ad video prepared: " + owner.adUnitId);
    }
}
