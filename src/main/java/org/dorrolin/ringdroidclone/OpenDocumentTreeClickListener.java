/*
 * On a button press, opens a chooser for ACTION_OPEN_DOCUMENT_TREE titled with a localized string.
 * It is started for result with request code 30, so the activity's result handler gets the picked
 * tree under that code.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.content.Intent;

class OpenDocumentTreeClickListener implements DialogInterface.OnClickListener {
    final RingdroidSelectActivity outer;
    OpenDocumentTreeClickListener(RingdroidSelectActivity outer) {
        this.outer = outer;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // let the user pick a directory through the document tree chooser
        final Intent saveIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        outer.startActivityForResult(
                Intent.createChooser(saveIntent,
                        outer.getResources().getText(R.string.choose_external_storage)),
                30);
    }
}
