/*
 * Dialog button handler that closes the edit activity whatever button was pressed, since
 * whichButton is ignored.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

/**
 * Dialogs
 */
class FinishClickListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;

    FinishClickListener(RingdroidEditActivity ac) {
        activity = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.finish();
    }
}
