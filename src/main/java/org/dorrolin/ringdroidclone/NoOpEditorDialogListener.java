/*
 * Dialog button handler that ignores its click and only holds the edit activity it was created
 * with.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpEditorDialogListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;

    NoOpEditorDialogListener(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
