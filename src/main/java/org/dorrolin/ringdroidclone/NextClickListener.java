/*
 * Handles the editor's next button by moving the end of the selection forward to a boundary.
 * During playback, or while a playback task is pending, it takes the current play position plus a
 * skip step, capped at 100 ms past the play end. It finds a boundary from there, moves the end
 * marker, resets the play range and pauses, then centers the view on the selection. When stopped,
 * it either steps the end marker to the boundary after it or advances the stored boundary index.
 * It then focuses the end marker and recenters.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;

    public void onClick(View sender) {
        if (editActivity.mIsPlaying || editActivity.mPlaybackTask != null) {
            // Player position plus the offset where playback started gives a time on the whole
            // track.
            int newPos = editActivity.mPlayer.getCurrentPosition()+editActivity.mPlayStartOffset;
            newPos = newPos + editActivity.mSkipMsec;
            // Example: with a play end of 10000, a position of 9800 plus a skip of 500 gives
            // 10300, which is capped to 10100.
            int maxPos = editActivity.mPlayEndMsec + 100;
            if (newPos > maxPos)
                newPos = maxPos;
            int pos;
            if (editActivity.mPlayMode == 5) {
                pos = editActivity.findBoundary(maxPos, 3);
            } else {
                pos = editActivity.findBoundary(newPos, 3);
            }
            if( pos != -1 ) {
                editActivity.moveEndToBoundary(pos);
                editActivity.updateSelection();
                int now = editActivity.mWaveformView.pixelsToMillisecs(editActivity.mStartPos);
                editActivity.mPlayStartMsec = now;
                editActivity.mPlayEndMsec = editActivity.mWaveformView.pixelsToMillisecs(editActivity.mEndPos);
                if ((now < editActivity.mPlayStartOffset) || editActivity.mPlayMode <= 1 || editActivity.mPlayMode == 5) {
                    editActivity.mPlayer.pause();
                    editActivity.mIsPlaying = false;
                    editActivity.updateButtons();
                    editActivity.setOffsetGoal(editActivity.mStartPos);
                    editActivity.centerView((editActivity.mStartPos+editActivity.mEndPos)/2, true);
                    return;
                }
            } else {
                if( newPos > editActivity.mPlayLimitMsec ) {
                    newPos = editActivity.mPlayLimitMsec;
                } 
            }
            editActivity.mPlayer.pause();
            editActivity.mIsPlaying = false;
            editActivity.setOffsetGoal(editActivity.mStartPos);
            editActivity.centerView((editActivity.mStartPos+editActivity.mEndPos)/2, true);
        } else {
            if (editActivity.mPlayMode == 5) {
                // The search starts after the end marker, so each press steps it one boundary on.
                int now = editActivity.mWaveformView.pixelsToMillisecs(editActivity.mEndPos);
                int newEndPos = editActivity.findBoundary(now+100, 3);
                if( newEndPos != -1 ) {
                    editActivity.moveEndToBoundary(newEndPos);
                    editActivity.updateSelection();
                }
            } else if (editActivity.mEndMarker.isFocused() || editActivity.mViewMode == 8) {

                // An index of -1 means none yet; the first press takes the boundary at the end
                // marker, and later presses step one index on.
                if( editActivity.mBoundaryIndex != -1 ) {
                    ++editActivity.mBoundaryIndex;
                } else {
                    int az = editActivity.mWaveformView.boundaryIndexAt((editActivity.mEndPos));
                    if( az != -1 ) {
                        editActivity.mBoundaryIndex = az;
                    }
                }
                if( editActivity.mBoundaryIndex != -1 ) {
                    editActivity.moveEndToBoundary(editActivity.mBoundaryIndex);
                }
            }

            editActivity.mEndMarker.requestFocus();
            editActivity.onMarkerFocus(editActivity.mEndMarker);
            editActivity.centerView((editActivity.mStartPos+editActivity.mEndPos)/2, true);
        }
    }

    NextClickListener(RingdroidEditActivity editactivity)
    {
        super();
        this.editActivity = editactivity;
    }
}
