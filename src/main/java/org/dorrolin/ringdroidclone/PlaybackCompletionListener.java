/*
 * When playback completes, removes pending updateRunnable posts from mHandler and then calls
 * onPlaybackComplete, so no periodic update runs after the end.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
	final RingdroidEditActivity outer;
	PlaybackCompletionListener(RingdroidEditActivity outer) {
		this.outer = outer;
	}

		@Override
		public synchronized void onCompletion(MediaPlayer mp)
		{
			outer.mHandler.removeCallbacks(outer.updateRunnable);
			outer.onPlaybackComplete();
		}
}
