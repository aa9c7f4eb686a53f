/*
 * Video listener for an ExoSamplePlayer that only logs size changes and the first rendered frame,
 * changing no player state.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;

class ExoVideoListener implements SimpleExoPlayer.VideoListener {
    final ExoSamplePlayer player;

    ExoVideoListener(ExoSamplePlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Rotation and pixel ratio are received but not logged.
        Log.v("RingdroidExoPlayer", "onVideoSizeChanged() width=" + width + ", height = " + height);
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.v("RingdroidExoPlayer", "onRenderedFirstFrame()");
    }
}
