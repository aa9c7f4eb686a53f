/*
 * Dialog button handler for the word-book activity that does nothing when clicked beyond keeping
 * its reference.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpWordDialogListener implements DialogInterface.OnClickListener {
    final WordBookActivity wordBookActivity;

    NoOpWordDialogListener(WordBookActivity wordBookActivity) {
        this.wordBookActivity = wordBookActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
