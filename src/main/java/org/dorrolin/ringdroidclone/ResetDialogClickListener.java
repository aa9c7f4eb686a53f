/*
 * Dialog button handler that zeroes the edit activity's playback time and then starts playback
 * with -1, so the time is reset before playback begins.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class ResetDialogClickListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;

    ResetDialogClickListener(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        this.editActivity.playbackTime = 0;
        this.editActivity.startPlayback(-1);
    }
}
