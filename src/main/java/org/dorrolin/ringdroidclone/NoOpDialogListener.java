/*
 * A dialog click listener that ignores every click, whatever button was pressed.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;

    NoOpDialogListener(RingdroidEditActivity editActivity) {
        super();
        this.editActivity = editActivity;
    }

    public void onClick(DialogInterface sender, int which) {
    }
}
