/*
 * Dialog button handler that calls confirmSelection on the selection activity for any button,
 * leaving the details to that method.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class SelectConfirmListener implements DialogInterface.OnClickListener {
    final RingdroidSelectActivity selectActivity;

    SelectConfirmListener(RingdroidSelectActivity ringdroidSelectActivity) {
        this.selectActivity = ringdroidSelectActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        this.selectActivity.confirmSelection();
    }
}
