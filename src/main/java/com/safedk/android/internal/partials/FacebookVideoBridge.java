/*
 * Passes each Facebook MediaPlayer start through CreativeInfoManager.a with the SDK name and the
 * player, then starts playback.
 */
package com.safedk.android.internal.partials;

import android.media.MediaPlayer;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

/**
 * Reports Facebook media player starts to the creative info manager before starting playback.
 */
public class FacebookVideoBridge {

    public static void MediaPlayerStart(MediaPlayer mediaPlayer) throws IllegalStateException {
        Logger.d("FacebookVideo|SafeDK: Partial-Video> Lcom/safedk/android/internal/partials/FacebookVideoBridge;->MediaPlayerStart(Landroid/media/MediaPlayer;)V");
        // Any Exception from the reporting step is caught and logged, so reporting never stops
        // playback.
        try {
            Logger.d("VideoBridge", "MediaPlayerStart: " + mediaPlayer);
            CreativeInfoManager.a("com.facebook", mediaPlayer);
        } catch (Exception e) {
            Logger.d("VideoBridge", "exception in MediaPlayerStart: " + e.getMessage());
        }
        // start is outside the try, so an IllegalStateException from a player in the wrong state
        // still reaches the caller.
        mediaPlayer.start();
    }
}
