/*
 * While playing, moves the start marker to the current playback position, the player's
 * milliseconds plus the play start offset converted to waveform pixels, and redraws.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class MarkerClickListener implements View.OnClickListener {
	final RingdroidEditActivity outer;

	MarkerClickListener( RingdroidEditActivity owner ) {
		this.outer = owner;
	}

	@Override
	public void onClick(View sender) {
		if ( outer.mIsPlaying ) {
    	    outer.mStartPos = outer.mWaveformView.millisecsToPixels( outer.mPlayer.getCurrentPosition() + outer.mPlayStartOffset );
    	    outer.mBoundaryIndex = -1;
    	    outer.updateDisplay();
		}
	}

}
