/*
 * Maps the checked radio button to a speed, moves both seek bars to match, and applies the speed
 * to the activity and its label.
 */
package org.dorrolin.ringdroidclone;

import android.widget.RadioGroup;
import android.widget.SeekBar;

class SpeedRadioListener implements RadioGroup.OnCheckedChangeListener {
    SpeedRadioListener(RingdroidEditActivity activity, SeekBar speedbar, float offset) {
        this.activity = activity;
        this.speedBar = speedbar;
        this.offset = offset;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId){
        // checkedId is used as a number, so each button's id must equal its speed in tenths. For
        // example, id 15 gives 1.5, and with an offset of 0.5 the progress is (int)(10 × (1.0 +
        // 0.05)) = 10. The added 0.05 keeps a float result such as 0.99999 from truncating down to
        // 9.
        float speed = (float)checkedId * 0.1f;

        speedBar.setProgress((int)((10.0) * ((double)(speed - offset) + 0.05)));
        activity.speedSeekBar.setProgress((int)((10.0) * ((double)(speed - offset) + 0.05)));

        activity.mSpeed = speed;

        if (activity.mPlayer != null && activity.mPlayer.isPlaying()) {
            activity.mPlayer.setSpeed(activity.mSpeed);
        }

        activity.speedText = activity.formatSpeed(activity.mSpeed);
        activity.updateSpeedLabel(activity.speedText);
    }

    final RingdroidEditActivity activity;
    final float offset;
    final SeekBar speedBar;
}
