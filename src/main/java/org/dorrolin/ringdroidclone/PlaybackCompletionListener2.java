/*
 * When the media player finishes, it stops the activity's periodic updateRunnable and then calls
 * onPlaybackComplete. It reaches the activity through the PlayerLoadTask it was built with.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;

class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    PlaybackCompletionListener2(PlayerLoadTask owner) {
      this.owner = owner;
    }

    @Override
    synchronized public void onCompletion(MediaPlayer mp) {
      // Removing the callback first keeps the update from running again after playback has ended.
      owner.activity.mHandler.removeCallbacks(owner.activity.updateRunnable);
      owner.activity.onPlaybackComplete();
    }

    final PlayerLoadTask owner;
  }
