/*
 * Used as a button handler on the edit screen's dialogs. Whichever button it is attached to,
 * pressing it resets the activity's pendingDialog field to null.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class ClearPendingDialogListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;
    ClearPendingDialogListener(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        // Clears the pending dialog reference when the button is pressed.
        editActivity.pendingDialog = null;
    }
}
