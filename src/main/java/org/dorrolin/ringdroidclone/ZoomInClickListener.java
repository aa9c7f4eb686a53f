/*
 * Zooms the waveform in and copies its new start, end, max position and offset into the editor.
 * The playback cursor stays at the same point in time, and both seek bars are rescaled to the new
 * max.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;

    ZoomInClickListener(RingdroidEditActivity o) {
        owner = o;
    }

    public void onClick(View sender) {
        // The position is saved in milliseconds because pixel positions change with zoom; -1 means
        // there is no playback position.
        int cached = -1;
        if (owner.mPlaybackPos >= 0) {
            cached = owner.mWaveformView.pixelsToMillisecs(owner.mPlaybackPos);
        }

        owner.mWaveformView.zoomIn();
        owner.mStartPos = owner.mWaveformView.getStart();
        owner.mEndPos = owner.mWaveformView.getEnd();
        owner.mMaxPos = owner.mWaveformView.maxPos();
        owner.mOffset = owner.mWaveformView.getOffset();
        owner.mOffsetGoal = owner.mOffset;
        owner.updateSeekBars();
        if (cached >= 0) {
            owner.mPlaybackPos = owner.mWaveformView.millisecsToPixels(cached);
            owner.setCursorPosition(owner.mPlaybackPos);
        }
        if (!owner.mIsPlaying) {
            // When idle, the view recentres on the playback position or, if it is 0 or less, the
            // cursor, offset by half the width.
            int c = owner.mPlaybackPos > 0 ? owner.mPlaybackPos : owner.mCursorPos;
            owner.setOffsetGoal(c - owner.mHalfWidth);
        }
        owner.updateDisplay();
        owner.mPositionSeekBar.setMax(owner.mMaxPos);
        owner.mProgressSeekBar.setMax(owner.mMaxPos);
    }
}
