/*
 * Dialog button listener that queues the given Runnable on the activity's handler rather than
 * running it inside the click; with no action the click is ignored.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class DialogPostRunnableB implements DialogInterface.OnClickListener {
    final RingdroidEditActivity owner;
    final Runnable action;

    DialogPostRunnableB(RingdroidEditActivity o, Runnable b) {
        this.owner = o;
        this.action = b;
    }
    public void onClick(DialogInterface dialog, int which) {
        if(action!=null) {
            owner.mHandler.post(action);
        }
    }
}
