/*
 * Dialog button handler that stores a caption position chosen when the dialog was built. It then
 * drops every pending message and callback on the given handler and pauses through the edit
 * activity.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.os.Handler;

class DialogPositionListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;
    final int position;
    final Handler handler;

    DialogPositionListener(RingdroidEditActivity ringdroidEditActivity, int position, Handler handler) {
        this.editActivity = ringdroidEditActivity;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.editActivity.captionPosition = this.position;
        this.handler.removeCallbacksAndMessages(null);
        this.editActivity.handlePause(true);
    }
}
