/*
 * Toggles playback from the play button. It resets edit focus and sets the play range from the
 * selection, then resumes a pending playback, stops what is running or starts playing. It finishes
 * by refreshing the buttons and the button tint.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {
	final RingdroidEditActivity activity;

	PlayButtonClickListener(RingdroidEditActivity activity) {
		this.activity = activity;
	}
	public void onClick(View sender) {
		activity.mFocusedEdit = 0; //エディットのフォーカスをリセット

		// Moves focus from a time text field to its matching marker.
		if (activity.mStartText.hasFocus()) activity.mStartMarker.requestFocus();
		else if (activity.mEndText.hasFocus()) activity.mEndMarker.requestFocus();

		activity.mPlayStartMsec = activity.mSelectionStartMsec;
		activity.mPlayEndMsec = activity.mSelectionEndMsec;

		// Play immediately if the user hasn't selected the starting position to play
		if (!activity.isStartSelected() && activity.mSelectionEndMsec == 0) {
			// With no start selected and a selection end of 0, the end limit is lifted to
			// Integer.MAX_VALUE.
			activity.mPlayEndMsec = Integer.MAX_VALUE;
		}
		// Outside mode 5, a positive mPendingTime while stopped goes to resumePending, and the
		// rest of the handler is skipped.
		if (activity.mPlayMode != 5 && activity.mPendingTime > 0 && !activity.mIsPlaying) {
			activity.resumePending();
			return;
		}

		activity.mPendingTime = 0;
		//once jump into highlighted region, cancel it
		if( activity.mPlayMode==5 && !activity.mIsPlaying && activity.mHighlightCount > 0 ) {
			// Converts the last touch position to milliseconds and asks findBoundary for a
			// boundary near it; -1 means none was found.
			int time = (int)(activity.mWaveformView.pixelsToMillisecs( activity.mTouchPos ) );

			int ms = activity.findBoundary( time, 3 );
			if( ms != -1 ) {
				activity.selectBoundary(ms);
				activity.updateSelection();
				activity.mTouchStartPos = activity.mTouchPos; // allow to do a new selection by single click
			}
		}

		//clear the pending playback callback
		if (activity.mPlayRunnable != null) {
			// A non-null mPlayRunnable makes this click a stop: the queued runnable is removed and
			// a playing player is paused.
			activity.mHandler.removeCallbacks(activity.mPlayRunnable);
			if( activity.mPlayer != null && activity.mPlayer.isPlaying() ) {
				activity.handlePause( true );
			}
			else {
				activity.mIsPlaying = false;
			}
		}
		else {
			// No runnable is queued, so this click starts playback.
			activity.onPlay(-1);
		}
		activity.mPlayRunnable = null;

		activity.updateButtons();

		//停止時：ここでリセット
		if( !activity.mIsPlaying && activity.mPlayMode!=3 ) {
			// When stopped, outside mode 3, the button gets the #00CCFF tint at full opacity.
			int color = Color.parseColor("#00CCFF");
			activity.mPlayButton.setColorFilter( color, PorterDuff.Mode.SRC_ATOP);
			activity.mPlayButton.setAlpha( 255 );
		}
	}
}
