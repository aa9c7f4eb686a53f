/*
 * Dialog button handler that seeks the edit activity to a stored position and starts playback.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class SeekToFrameListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;
    final int frame;

    SeekToFrameListener(RingdroidEditActivity ringdroidEditActivity, int frame) {
        this.editActivity = ringdroidEditActivity;
        this.frame = frame;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        int frames = this.editActivity.mSoundFile.getNumFrames();
        int pixels = this.editActivity.mWaveformView.framesToPixels(frames);
        // The stored value is compared with the sound's frame count converted to pixels. Only a
        // smaller value moves the seek position and resets the playback time, but playback starts
        // either way.
        if (this.frame < pixels) {
            this.editActivity.seekPosition = this.frame;
            this.editActivity.playbackTime = 0;
        }
        this.editActivity.startPlayback(-1);
    }
}
