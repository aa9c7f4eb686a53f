/*
 * Dialog button listener whose onClick does nothing, so pressing the button only closes the
 * dialog, as Android alert dialogs do by default.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class RingdroidSelectNoOpClickListener implements
        DialogInterface.OnClickListener {
    final RingdroidSelectActivity selectActivity;
    RingdroidSelectNoOpClickListener(RingdroidSelectActivity selectActivity) {
        this.selectActivity = selectActivity;
    }
    public void onClick(DialogInterface dialog, int whichButton) { }
}
