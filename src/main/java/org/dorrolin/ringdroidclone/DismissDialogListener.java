/*
 * Dialog button handler that dismisses the dialog whose button was pressed, whatever the button.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class DismissDialogListener implements
        DialogInterface.OnClickListener {
    final DownloadActivity owner;

    DismissDialogListener(DownloadActivity o) {
        owner = o;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
    }
}
