/*
 * Dialog button handler that resets the speed to 1.0. It applies the new speed to the player only
 * while it is playing, then refreshes the label through the activity's formatter.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class ResetSpeedListener implements DialogInterface.OnClickListener {
    ResetSpeedListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dlg, int btn){
        activity.mSpeed = 1.0f;

        if (activity.mPlayer != null && activity.mPlayer.isPlaying()) {
            activity.mPlayer.setSpeed(activity.mSpeed);
        }

        activity.speedText = activity.formatSpeed(activity.mSpeed);
        activity.updateSpeedLabel(activity.speedText);
    }

    final RingdroidEditActivity activity;
}
