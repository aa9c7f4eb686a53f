/*
 * Click handler that steps the selection to the next marker boundary and stops any pending or
 * running playback.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class NextMarkerClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;

    NextMarkerClickListener(RingdroidEditActivity o) {
        owner = o;
    }

    public void onClick(View sender) {
        owner.stepMode = 1;
        owner.prevMarker = owner.marker;
        owner.prevScroll = owner.mOffset;
        if (!owner.isAtZoomLimit() && owner.mOffset == 0) {
            owner.prevScroll = Integer.MAX_VALUE;
        }
        if (!owner.isLocked && !owner.mIsPlaying) {
            // Moving needs an unlocked, idle editor. A selected boundary just advances; otherwise
            // the first marker after mStartPos is found and the index is set one past it, e.g.
            // next 3 gives 4.
            if (owner.mBoundaryIndex != -1) {
                owner.mBoundaryIndex++;
            } else {
                int next = owner.mWaveformView.nextMarkerAfter(
                    owner.mStartPos);
                if (next != -1) {
                    owner.mBoundaryIndex = next + 1;
                }
            }
        }
        if (owner.mBoundaryIndex != -1) {
            owner.selectBoundary(owner.mBoundaryIndex);
        }
        owner.mFocusView.requestFocus();
        owner.hideKeyboard(owner.mFocusView);
        // A pending play runnable is cancelled, and playback in progress is paused; otherwise only
        // the flag is cleared. With nothing pending the cursor is reset with -1.
        if (owner.mPlayRunnable != null) {
            owner.mHandler.removeCallbacks(owner.mPlayRunnable);
            if (owner.mPlayer != null && owner.mPlayer.isPlaying()) {
                owner.handlePause(true);
            } else {
                owner.mIsPlaying = false;
            }
        } else { // pendingRunnable == null
            owner.setCursorPosition(-1);
        }
        owner.mPlayRunnable = null;
    }
}
