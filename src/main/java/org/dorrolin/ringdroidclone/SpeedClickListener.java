/*
 * Applies one button's fixed speed when the button is clicked, passing it to applySpeed in
 * truncated tenths, e.g. 1.5 becomes 15.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.RadioGroup;

class SpeedClickListener implements View.OnClickListener {
    final RingdroidEditActivity activity;
    final float speed;
    final RadioGroup speedGroup;
    SpeedClickListener(RingdroidEditActivity that, float s,
                       RadioGroup g) {
        activity = that;
        speed = s;
        speedGroup = g;
    }
    @Override
    public void onClick(View v) {
        RingdroidEditActivity.applySpeed(activity,
                (int)(speed*10), speedGroup);
    }
}
