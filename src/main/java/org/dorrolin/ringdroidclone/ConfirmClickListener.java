/*
 * When the dialog is confirmed, runs activity.applyUncheckedOption() only if the box is unchecked,
 * then always calls activity.onConfirmed(), then queues the optional onConfirm task on the
 * activity's handler.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.widget.CheckBox;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final CheckBox checkBox;
    final Runnable onConfirm;
    ConfirmClickListener(RingdroidEditActivity activity, CheckBox checkBox, Runnable onConfirm) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.onConfirm = onConfirm;
    }
    @Override
    public void onClick(DialogInterface dialog, int clicked) {
        if (!checkBox.isChecked()) {
            activity.applyUncheckedOption();
        }
        activity.onConfirmed();
        if (onConfirm != null) {
            // Posting runs the follow-up after this click callback has returned, not inside it; a
            // null onConfirm skips it.
            activity.mHandler.post(onConfirm);
        }
    }
}
