package org.dorrolin.ringdroidclone;

import android.view.View;

class SeekLongClickListener implements View.OnLongClickListener
{
  private final RingdroidEditActivity editActivity;
  SeekLongClickListener(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }

  /**
   * While playing, a long press jumps back one seek step, but never before mMinSeekPos. Player
   * times exclude mPlayerOffset. When not playing it returns false.
   */
  public boolean onLongClick(View v)
  {
    if (editActivity.mIsPlaying)
      {
	int currentPos = editActivity.mPlayer.getCurrentPosition()+editActivity.mPlayerOffset;
	int seekTo = currentPos-editActivity.mSeekStep;
	if (seekTo < editActivity.mMinSeekPos)
	  seekTo = editActivity.mMinSeekPos;
	editActivity.mPlayer.seekTo(seekTo-editActivity.mPlayerOffset);
	editActivity.seekToPosition(seekTo,false);
	return true;
      }
    return false;
  }
}
