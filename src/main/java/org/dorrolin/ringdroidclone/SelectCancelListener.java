/*
 * Clears the activity's mDialogShowing flag when a dialog is cancelled rather than closed by a
 * button.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class SelectCancelListener implements DialogInterface.OnCancelListener {
    final RingdroidSelectActivity activity;

    SelectCancelListener(RingdroidSelectActivity that) {
        activity = that;
    }
    @Override
    public void onCancel(DialogInterface d) {
        activity.mDialogShowing = false;
    }
}
