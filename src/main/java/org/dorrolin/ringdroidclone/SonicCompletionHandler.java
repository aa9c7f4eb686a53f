/*
 * Completion path for the Sonic player. On message 0 the handler flushes the player's AudioTrack,
 * which drops audio that was queued but not yet played, and then calls the completion listener if
 * one is set. Because handleMessage runs on the handler's looper, the listener runs on that thread
 * whatever thread sent the message. Other message codes are ignored.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Runs on the given looper and turns message 0 from SonicAudioPlayer into an onCompletion
 * callback.
 */
class SonicCompletionHandler extends Handler {
    final SonicAudioPlayer player;
    public SonicCompletionHandler(SonicAudioPlayer sonicAudioPlayer, Looper looper) {
        super(looper);
        this.player = sonicAudioPlayer;
    }
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // 再生終了を示すMSG
                player.audioTrack.flush();

                // The listener is read when the message is delivered, so a listener cleared before
                // then is skipped.
                if (player.completionListener != null) {
                    Log.d("SonicPlayer", "onCompletion!!");
                    // There is no MediaPlayer behind this player, so the listener always gets
                    // null.
                    MediaPlayer mp = null;
                    player.completionListener.onCompletion(mp);
                }
                break;
        }
    }
}
