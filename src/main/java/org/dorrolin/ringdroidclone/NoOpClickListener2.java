package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

// No-op click listener for a dialog button.
class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final RingdroidEditActivity owner;
    NoOpClickListener2(RingdroidEditActivity o) {
        this.owner = o;
    }
    /**
     * Does nothing, so the click has only the dialog's own effect.
     */
    public void onClick(DialogInterface dialog, int whichButton) { }
}
