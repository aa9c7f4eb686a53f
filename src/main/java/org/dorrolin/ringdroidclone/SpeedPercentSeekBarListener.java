/*
 * Seek bar handler that turns the user's slider position into the edit activity's playback speed.
 * A user move computes mSpeed from the player's minimum speed, applies it to the player only while
 * it plays, and then converts it with speedToPercent and shows the result.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;
import android.widget.SeekBar;

/**
 * Maps the speed seek bar to a playback speed and displays it as a percentage.
 */
class SpeedPercentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final RingdroidEditActivity activity;

    SpeedPercentSeekBarListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so setting the bar from code does not feed
        // back.
        if( !fromUser ) {
            return;
        }

        // Before a player exists there is no minimum speed to start from, so moves are dropped and
        // mSpeed keeps its old value.
        if (activity.mPlayer == null) {
            return;
        }

        float defaultSpeed = activity.mPlayer.getMinSpeed();
        // Each progress step adds 0.1 to the minimum speed, e.g. min 0.5 and progress 5 give 1.0.
        activity.mSpeed = defaultSpeed + (float)progress / 10.0f;
        Log.d("Speed", "mSpeed = " + activity.mSpeed);

        // While paused, only mSpeed is stored.
        if( activity.mPlayer.isPlaying() ) {
            activity.mPlayer.setSpeed(activity.mSpeed);
        }
        // The percentage is recomputed even while paused, so the label always matches the stored
        // speed.
        activity.mSpeedPercent = activity.speedToPercent(activity.mSpeed);

        activity.showSpeed(activity.mSpeedPercent);
    }
    /**
     * Touch start and stop need no action, because every change is handled in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
