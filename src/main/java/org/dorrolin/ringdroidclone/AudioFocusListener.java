/*
 * Pauses the edit activity's playback when audio focus is lost and resumes it when focus comes
 * back, but only after a transient loss that actually interrupted playback.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioManager;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final RingdroidEditActivity activity;
    private boolean resumeAfterLoss;

    AudioFocusListener(RingdroidEditActivity ac) {
        activity = ac;
        resumeAfterLoss = false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (activity.mIsPlaying) {
                resumeAfterLoss = true;
                activity.handlePause(true);
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (resumeAfterLoss) {
                activity.startPlayback(-1);
                resumeAfterLoss = false;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // A permanent loss gives focus up and never sets the resume flag, so a later gain will
            // not restart playback.
            activity.mAudioManager.abandonAudioFocus(activity.mAudioFocusListener);
            if (activity.mIsPlaying) {
                activity.handlePause(true);
            }
        }
    }
}
