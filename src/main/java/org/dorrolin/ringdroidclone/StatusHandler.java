/*
 * Unpacks status messages for the edit activity: obj is the text, arg1 is the status value, and
 * arg2 packs an extra value with two flags.
 */
package org.dorrolin.ringdroidclone;

import android.os.Handler;
import android.os.Message;

class StatusHandler extends Handler {
    final RingdroidEditActivity activity;

    StatusHandler(RingdroidEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message response) {
        CharSequence message = (CharSequence) response.obj;
        activity.mStatusValue = response.arg1;
        activity.mStatusExtra = (response.arg2 / 10);
        // The last decimal digit of arg2 holds the flags, so 473 gives extra 47 and digit 3, which
        // sets both manual and jump.
        boolean manual = (response.arg2 % 10 & 0x1) > 0;
        boolean jump = (response.arg2 % 10 & 0x2) > 0;
        activity.setDraw(message, manual, jump);
    }
}
