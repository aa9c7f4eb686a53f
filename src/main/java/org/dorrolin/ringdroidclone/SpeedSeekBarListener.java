/*
 * Converts seek bar progress to a speed of progress / 10 + offset and stores it on the activity.
 * For example, progress 7 with an offset of 0.5 gives 1.2.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    SpeedSeekBarListener(RingdroidEditActivity activity, float offset, TextView textview) {
        this.activity = activity;
        this.offset = offset;
        this.label = textview;
    }

    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser){
        activity.mSpeed = ((float)progress / 10.F) + offset;

        Log.d("Speed", "mSpeed = " + activity.mSpeed);

        // mSpeed is stored even without a player. The label, the text view and the activity's seek
        // bar are updated only when a player exists, and playback speed changes only while it
        // plays.
        if(activity.mPlayer != null) {
            if (activity.mPlayer.isPlaying()) {
                activity.mPlayer.setSpeed(activity.mSpeed);
            }

            activity.speedText = activity.formatSpeed(activity.mSpeed);
            activity.updateSpeedLabel(activity.speedText);

            label.setText(activity.speedText);

            activity.speedSeekBar.setProgress(progress);
        }
    }

    public void onStopTrackingTouch(SeekBar seekbar){
    }

    public void onStartTrackingTouch(SeekBar seekbar){
    }

    final RingdroidEditActivity activity;
    final float offset;
    final TextView label;
}
