/*
 * Dialog button handler whose click does nothing, so pressing the button only lets the dialog
 * dismiss itself.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

/**
 * ClickListeners
 */
class NoOpClickListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;

    NoOpClickListener(RingdroidEditActivity ac) {
        activity = ac;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
