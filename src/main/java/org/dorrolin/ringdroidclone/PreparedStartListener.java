/*
 * Starts the player as soon as it is prepared, logs the time since the shared
 * PlaybackTimer.before, and resets that timestamp to now.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.util.Log;

class PreparedStartListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
      Log.i("Ringdroid", "Starting");
      long now = System.currentTimeMillis();
      Log.i("Ringdroid", "Started playing after " + (now - PlaybackTimer.before) + " ms");
      PlaybackTimer.before = now;
      mp.start();
    }
}
