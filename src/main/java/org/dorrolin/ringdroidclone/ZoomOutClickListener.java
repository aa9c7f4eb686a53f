/*
 * Zooms the waveform out while keeping the playback position at the same point in time. It then
 * copies the view's new start, end, max and offset into the activity, recentres the view when
 * playback is stopped, and resizes both seek bars to the new maximum.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener
{
  private final RingdroidEditActivity editActivity;
  ZoomOutClickListener(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }

  public void onClick(View sender)
  {
    // Pixel positions change with zoom, so the playback position is saved in milliseconds and
    // converted back after zooming; -1 marks that there is no playback position.
    int savedPos = -1;
    if (editActivity.mPlaybackPos >= 0) 
      savedPos = editActivity.mWaveformView.pixelsToMillisecs(editActivity.mPlaybackPos);
    editActivity.mWaveformView.zoomOut();
    editActivity.mStartPos    = editActivity.mWaveformView.getStart();
    editActivity.mEndPos      = editActivity.mWaveformView.getEnd();
    editActivity.mMaxPos = editActivity.mWaveformView.maxPos();
    editActivity.mOffset      = editActivity.mWaveformView.getOffset();
    editActivity.mOffsetGoal = editActivity.mOffset;
    editActivity.updateDisplay();
    if (savedPos >= 0) 
    {
      editActivity.mPlaybackPos = editActivity.mWaveformView.millisecsToPixels(savedPos);
      editActivity.setCursorPosition(editActivity.mPlaybackPos);
    }
    if (!editActivity.mIsPlaying) 
    {
      int offsetGoal;
      if (editActivity.mPlaybackPos > 0) 
	offsetGoal = editActivity.mPlaybackPos;
      else
	offsetGoal = editActivity.mCursorPos;
      // When stopped, the view scrolls to centre the playback position, or the cursor when that
      // position is 0 or less; subtracting half the width puts the point in the middle.
      editActivity.setOffsetGoal(offsetGoal - editActivity.mHalfWidth);
    }
    editActivity.updateSeekBars();
    // Both seek bars take the post-zoom maximum so their range matches the new pixel scale.
    editActivity.mPositionSeekBar.setMax(editActivity.mMaxPos);
    editActivity.mProgressSeekBar.setMax(editActivity.mMaxPos);
  }
}
