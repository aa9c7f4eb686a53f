/*
 * Dialog button handler whose click does nothing; it only keeps a reference to the edit activity.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpEditDialogListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;

    NoOpEditDialogListener(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
    }
}
