/*
 * Runs after volume key presses have been counted. It decides between a click action, a long-press
 * action and a real change of the music volume, then resets the press count and key code for the
 * next burst of presses.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioManager;
import android.view.KeyEvent;

class VolumeKeyRunnable implements Runnable {
    final RingdroidEditActivity activity;

    VolumeKeyRunnable(RingdroidEditActivity that) {
        activity = that;
    }

    @Override
    public void run() {
        if (activity.mAudioManager == null)
            return;

        // A mVolumeKeyState of 1 needs one press to trigger the button action; any other nonzero
        // state needs exactly two.
        int needed_volume_clicked = 2;
        if (activity.mVolumeKeyState == 1)
            needed_volume_clicked = 1;

        if (activity.mVolumeKeyState != 0 && activity.mVolumeKeyCount == needed_volume_clicked) {
            // single or multiple click
            if (activity.mVolumeKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                activity.mVolumeDownButton.performClick();
            else if (activity.mVolumeKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
                activity.mVolumeUpButton.performClick();

        } else if (activity.mVolumeKeyState > 0 && activity.mVolumeKeyCount > 2) {
            // More than two presses with a positive state fire the long-press button; e.g. state 2
            // with three presses lands here.
            activity.mVolumeLongPressButton.performClick();

        } else {
            // Handle actual volume change
            int currentVol = activity.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // State 0, or a count that matches neither rule, falls through to a direct change of
            // the volume.
            int max = activity.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int vol;
            // Each counted press moves the volume by two steps, clamped to 0..max, e.g. a current
            // volume of 5, a max of 15 and three up presses give 11.
            if (activity.mVolumeKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                vol = currentVol + 2 * activity.mVolumeKeyCount;
                if (vol > max)
                    vol = max;
                activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        vol, AudioManager.FLAG_SHOW_UI);
            } else {
                vol = currentVol - 2 * activity.mVolumeKeyCount;
                if (vol < 0)
                    vol = 0;
                activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        vol, AudioManager.FLAG_SHOW_UI);
            }

            // showVolume receives the clamped level that was just set.
            activity.showVolume(vol);
        }

        // Resetting both fields makes the next burst of key presses count from zero.
        activity.mVolumeKeyCount = 0;
        activity.mVolumeKeyCode = 0;
    }
}
