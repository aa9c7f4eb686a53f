/*
 * Dialog button handler for the selection activity whose click has no effect, so the dialog just
 * closes.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpSelectDialogListener implements DialogInterface.OnClickListener {
    final RingdroidSelectActivity selectActivity;

    NoOpSelectDialogListener(RingdroidSelectActivity ringdroidSelectActivity) {
        this.selectActivity = ringdroidSelectActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
    }
}
