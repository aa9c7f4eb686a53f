/*
 * Dialog click handler that applies one fixed text size, chosen when the listener is built, to the
 * editor activity, whatever dialog button was pressed.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class TextSizeClickListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final float textSize;

    TextSizeClickListener(RingdroidEditActivity act, float size) {
        activity = act;
        textSize = size;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setTextSize(textSize);
    }
}
