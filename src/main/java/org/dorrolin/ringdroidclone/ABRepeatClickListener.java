/*
 * Runs an A-B repeat as a three-state cycle that advances on each click of the repeat button. The
 * state lives in the owner's mRepeatStartPos and mRepeatEndPos, where -1 means unset. The first
 * click takes the start marker as A and tints the button yellow. The second click takes B from the
 * end marker, turns repeat on and applies the A-B range. The third click copies the range back
 * into the selection and clears both marks.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Toast;

class ABRepeatClickListener implements View.OnClickListener {
  @Override
  public void onClick(View sender) {
    if (owner.mRepeatStartPos == -1) {
      // A マークセットしていない状態からのクリック
      owner.mRepeatStartPos = owner.mStartPos;
      // The end marker at the moment A is set is kept so it can serve as B if the end marker is
      // later found at or before A.
      saved_end = owner.mEndPos;
      owner.mRepeatEndPos = -1;
      owner.mStartMarker.requestFocus();
      int myColor = Color.parseColor("#F0DD00");
      owner.mRepeatButton.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
      owner.mRepeatButton.setAlpha(200);
      owner.updateDisplay();
    } else if (owner.mRepeatEndPos == -1) {
      // B マークセット待ちの状態のクリック
      int diff = owner.mEndPos - owner.mRepeatStartPos;
      // diff is in pixels. Its absolute value converted to milliseconds must reach 500, so a range
      // under half a second is refused and the listener keeps waiting for B.
      if (owner.mWaveformView.pixelsToMillisecs(diff > 0 ? diff: -diff) < 500) {
        Toast.makeText(owner, "Too small A-B repeat range", Toast.LENGTH_SHORT).show();
        return;
      }
      if (diff > 0) {
        owner.mRepeatEndPos = owner.mEndPos;
      } else {
        // When the end marker is at or before A, A is taken again from the current start marker
        // and B is the end marker saved at the first click.
        owner.mRepeatStartPos = owner.mStartPos;
        owner.mRepeatEndPos = saved_end;
      }
      owner.mEndMarker.requestFocus();
      int myColor = Color.parseColor("#00CCFF");
      owner.mRepeatButton.setColorFilter(myColor, PorterDuff.Mode.SRC_ATOP);
      owner.mRepeatButton.setAlpha(255);
      owner.updateDisplay();
      owner.mRepeatEnabled = true;
      // Any pending reset runnable is cancelled first; when the player is playing, it is paused
      // and a new ResetRunnable is posted 100 ms later.
      if (owner.mResetRunnable != null)
        owner.mHandler.removeCallbacks(owner.mResetRunnable);
      if (owner.mPlayer != null && owner.mPlayer.isPlaying()) {
        owner.handlePause(true);
        // for restarting reset runnable
        owner.mHandler.postDelayed(new ResetRunnable(this), 100);
      } else {
        // With nothing playing, the selection itself is narrowed to the A-B range.
        owner.mIsPlaying = false;
        owner.mStartPos = owner.mRepeatStartPos;
        owner.mEndPos = owner.mRepeatEndPos;
      }
    } else {
      // A-B リピートを終了させる
      owner.mStartPos = owner.mRepeatStartPos;
      owner.mEndPos = owner.mRepeatEndPos;
      // Both marks return to -1 so the next click starts the cycle again at A.
      owner.mRepeatStartPos = owner.mRepeatEndPos = -1;
      owner.mRepeatButton.clearColorFilter();
      owner.updateDisplay();
      owner.mRepeatEnabled = false;
    }
  }

  ABRepeatClickListener(RingdroidEditActivity owner_) {
    owner = owner_;
  }

  final RingdroidEditActivity owner;
  private int saved_end;
}
