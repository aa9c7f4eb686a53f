/*
 * Dialog button listener that only logs a debug message under the AlertDialog tag; it changes no
 * state and never uses the web client it holds.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.util.Log;

class PositiveDialogListener implements DialogInterface.OnClickListener {
    final DictionaryWebClient outer;
    PositiveDialogListener(DictionaryWebClient outer) {
        this.outer = outer;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        // Positive button clicked
        Log.d("AlertDialog","Positive");
    }                            
}
