/*
 * On a long press during playback, jumps back by the skip amount but not before the play start,
 * then updates the shown position; when not playing, the event is left unhandled.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class SeekLongClickListener implements View.OnLongClickListener
{
  private final RingdroidEditActivity editActivity;
  SeekLongClickListener(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }

  public boolean onLongClick(View v)
  {
    if (editActivity.mIsPlaying)
      {
	// The player's position is relative to the play start offset, so it is added here and
	// subtracted again before seekTo; for example, offset 1000, player 4000, skip 5000 and start
	// 2000 give 0, clamped to 2000, so the player seeks to 1000.
	int currentPos = editActivity.mPlayer.getCurrentPosition()+editActivity.mPlayStartOffset;
	int seekTo = currentPos-editActivity.mSkipMsec;
	if (seekTo < editActivity.mPlayStartMsec)
	  seekTo = editActivity.mPlayStartMsec;
	editActivity.mPlayer.seekTo(seekTo-editActivity.mPlayStartOffset);
	editActivity.updatePlayPosition(seekTo,false);
	return true;
      }
    return false;
  }
}
