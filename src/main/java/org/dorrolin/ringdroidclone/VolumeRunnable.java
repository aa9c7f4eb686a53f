/*
 * Saves a volume through the activity's SaveVolumeOnly, then sets the music stream to it. Flags of
 * 0 mean no system volume UI is shown.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioManager;

class VolumeRunnable implements Runnable {
    VolumeRunnable(RingdroidEditActivity activity, int volume) {
        this.activity = activity;
        this.volume = volume;
    }

    public void run() {
        activity.SaveVolumeOnly(volume);

        activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    final RingdroidEditActivity activity;
    final int volume;
}
