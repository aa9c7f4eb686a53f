/*
 * Dialog button listener that posts the supplied callback to the edit activity's handler for
 * whichever button is pressed, so the callback runs later on that handler's thread; a null
 * callback makes the click do nothing.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class DialogPostRunnableListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;
    final Runnable callback;
    DialogPostRunnableListener(RingdroidEditActivity editActivity, Runnable callback) {
        this.editActivity = editActivity;
        this.callback = callback;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        if (callback != null) {
            editActivity.mHandler.post(callback);
        }
    }
}
