/*
 * Dialog button handler that finishes the selection activity and closes that screen, whichever
 * button was pressed.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class ExitSelectListener implements DialogInterface.OnClickListener {
    final RingdroidSelectActivity selectActivity;

    ExitSelectListener(RingdroidSelectActivity ringdroidSelectActivity) {
        this.selectActivity = ringdroidSelectActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        this.selectActivity.finish();
    }
}
