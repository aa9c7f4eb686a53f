/*
 * Handler for the positive button of the mail fallback dialog in the dictionary web client;
 * clicking only writes a debug log line.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.util.Log;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final DictionaryWebClient owner;

    PositiveClickListener(DictionaryWebClient owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Log.d("AlertDialog", "Positive");
    }
}
