/*
 * Handles the rewind button in two ways. When nothing is playing and no reset is pending, it steps
 * the selection back to an earlier boundary, then focuses the start marker and recenters the view.
 * Otherwise it derives a rewind target from the player's position, selects the boundary found
 * there, pauses, and moves the cursor to the selection start. All positions and flags belong to
 * the owner activity.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class RewindClickListener implements View.OnClickListener {
    @Override
    public void onClick(View sender) {
      if (!owner.mIsPlaying && owner.mResetRunnable == null) {
        // 戻るボタンを連打すれば前のフレーズの区切りまで戻っていく
        if (owner.mPlayMode == 5) {
          // The search time sits 100 ms before the start marker's time; for example, a start at
          // 12000 ms searches from 11900.
          int pos = owner.mWaveformView.pixelsToMillisecs(owner.mStartPos);
          pos -= 100;
          int offset = owner.findBoundary(pos, 2);
          if (offset != -1) {
            owner.selectBoundary(offset);
            owner.updateSelection();
          }
        } else if (owner.mStartMarker.isFocused() || owner.mViewMode == 8) {
          // With a boundary already selected, its index is decremented and reselected. Otherwise
          // previousBoundary from the start pixel supplies the first index, and -1 leaves
          // everything unchanged.
          if (owner.mBoundaryIndex != -1) {
            --owner.mBoundaryIndex;
            owner.selectBoundary(owner.mBoundaryIndex);
          } else {
            int offset = owner.mWaveformView.previousBoundary(owner.mStartPos);
            if (offset != -1) {
              owner.mBoundaryIndex = offset;
              owner.selectBoundary(owner.mBoundaryIndex);
            }
          }
        }
        owner.mStartMarker.requestFocus();
        owner.onMarkerFocus(owner.mStartMarker);
        owner.centerView((owner.mStartPos + owner.mEndPos) / 2, false);
      } else {
        int lastPlayedOffset;

        // The player's position plus mPlayStartOffset gives the time in the file that the rewind
        // is measured from.
        lastPlayedOffset = owner.mPlayer.getCurrentPosition() + owner.mPlayStartOffset;
        // newPos is clamped to 100 ms before the play start. For example, last 15000, skip 5000
        // and play start 12000 give 10000, which is raised to 11900.
        int newPos = lastPlayedOffset - owner.mSkipMsec;
        int prevGuessPos = owner.mPlayStartMsec - 100;
        if (newPos < prevGuessPos)
          newPos = prevGuessPos;
        int offset = -1;
        // Mode 5 ignores mSkipMsec and always searches from prevGuessPos.
        if (owner.mPlayMode == 5)
          offset = owner.findBoundary(prevGuessPos, 2);
        else
          offset = owner.findBoundary(newPos, 2);
        if (offset != -1) {
          owner.selectBoundary(offset);
          owner.updateSelection();
          // The play range is recomputed from the newly selected boundary before the checks below
          // compare it.
          owner.mPlayStartMsec = owner.mWaveformView.pixelsToMillisecs(owner.mStartPos);
          owner.mPlayEndMsec = owner.mWaveformView.pixelsToMillisecs(owner.mEndPos);
          if (owner.mPlayStartMsec < owner.mPlayStartOffset) { // lastPlayed より前に戻る
            owner.mPlayer.pause();
            owner.mIsPlaying = false;
            owner.updateButtons();
            owner.setCursorPosition(owner.mStartPos);
            owner.centerView((owner.mStartPos + owner.mEndPos) / 2, false);
            return;
          } else if (owner.mPlayMode <= 1 || owner.mPlayMode == 5) {
            owner.mPlayer.pause();
            owner.mIsPlaying = false;
            owner.updateButtons();
            owner.setCursorPosition(owner.mStartPos);
            owner.centerView((owner.mStartPos + owner.mEndPos) / 2, false);
            return;
          }
        }
        // Reached when no boundary is found or when neither condition above holds; playback still
        // pauses with the cursor at the selection start.
        owner.mPlayer.pause();
        owner.mIsPlaying = false;
        owner.updateButtons();
        owner.setCursorPosition(owner.mStartPos);
        owner.centerView((owner.mStartPos + owner.mEndPos) / 2, false);
      }
    }

    RewindClickListener(RingdroidEditActivity owner_) {
      owner = owner_;
    }

    final RingdroidEditActivity owner;
  }
