/*
 * Completion path for the SoundTouch player, run on the looper passed in. The player signals the
 * end with message 0, and a player with no listener only gets the flush.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Only what == 0 is handled: it flushes the track, then calls the completion listener on this
 * handler's looper.
 */
class SoundTouchCompletionHandler extends Handler {

    final SoundTouchPlayer player;

    public SoundTouchCompletionHandler(SoundTouchPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // flush discards audio that was written to the track but not yet played, so
                // nothing stale is left before the listener is told.
                player.audioTrack.flush();
                if(player.completionListener != null) {
                    Log.d("SoundTouchPlayer", "onCompletion!!");
                    MediaPlayer mp = null;
                    // Listeners receive a null MediaPlayer and must not use it.
                    player.completionListener.onCompletion(mp);
                }
                break;
        }
    }
}
