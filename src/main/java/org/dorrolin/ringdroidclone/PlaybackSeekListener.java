/*
 * Keeps the edit activity's waveform offset and time labels in step with a seek bar. Starting a
 * drag marks seeking and pauses playback if it was running, and dragging moves the offset.
 * Releasing stores the new cursor position and, if the drag paused playback, restarts it 100 ms
 * later through DelayedCloseTask.
 */
package org.dorrolin.ringdroidclone;

import android.widget.SeekBar;

class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final RingdroidEditActivity editActivity;
    /**
     * Set when a drag paused playback. Both this flag and restartEnabled must be true for the
     * restart on release.
     */
    private boolean restartAfterSeek;
    private boolean restartEnabled;

    PlaybackSeekListener(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
        this.restartAfterSeek = false;
        this.restartEnabled = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // The visible span is two thirds of the waveform width divided by the zoom factor,
        // rounded. For example, 900 pixels at zoom 2 gives 900*2/3/2 + 0.5 = 300.
        int width = (int) ((double) this.editActivity.mWaveformView.getMeasuredWidth() * 2.0 / 3.0 / this.editActivity.zoomFactor + 0.5);
        if (this.editActivity.mIsPlaying) {
            // While playing, the view backs off by one span near the end. With mMaxPos 1000 and a
            // span of 300, progress 800 gives an offset of 500.
            this.editActivity.mOffset = progress >= this.editActivity.mMaxPos - width ? progress - width : progress;
        } else {
            if (this.editActivity.mWaveformView != null) {
                this.editActivity.setOverlayPosition(this.editActivity.overlayView, progress);
                this.editActivity.overlayView.invalidate();
            }
            // When paused, the offset moves only if the progress leaves the visible window, and on
            // the left it keeps a margin of 15 divided by the zoom factor.
            if (progress < this.editActivity.mOffset) {
                this.editActivity.mOffset = progress - 15 / this.editActivity.zoomFactor;
            } else if (progress > this.editActivity.mOffset + width) {
                this.editActivity.mOffset = progress - width;
            }
        }
        if (this.editActivity.mOffset < 0) {
            this.editActivity.mOffset = 0;
        }
        // The display is redrawn here only during a drag while paused.
        if (this.editActivity.seeking && !this.editActivity.mIsPlaying) {
            this.editActivity.updateDisplay();
        }
        if (this.editActivity.mWaveformView != null && this.editActivity.mWaveformView.isInitialized()) {
            this.editActivity.positionText.setText(this.editActivity.formatTime(this.editActivity.mOffset));
            // When showDuration is false, the total label shows the time that remains after the
            // offset.
            if (!this.editActivity.showDuration) {
                this.editActivity.mTotalTime.setText(this.editActivity.formatTime(this.editActivity.mMaxPos - this.editActivity.mOffset));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.editActivity.seeking = true;
        // Pause while seeking; playback resumes when tracking stops
        if (this.editActivity.mIsPlaying && this.restartEnabled) {
            this.restartAfterSeek = true;
            if (this.editActivity.mPlaybackTask != null) {
                this.editActivity.playbackHandler.removeCallbacksAndMessages(null);
            }
            this.editActivity.handlePause(true);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.editActivity.seeking = false;
        this.editActivity.lastOffset = this.editActivity.mOffset;
        this.editActivity.seekPosition = seekBar.getProgress();
        this.editActivity.setCursorPosition(this.editActivity.seekPosition);
        this.editActivity.setOverlayPosition(this.editActivity.overlayView, -10);
        if (this.restartAfterSeek && this.restartEnabled) {
            this.restartAfterSeek = false;
            this.editActivity.playbackHandler.postDelayed(new DelayedCloseTask(this), 100L);
        }
    }
}
