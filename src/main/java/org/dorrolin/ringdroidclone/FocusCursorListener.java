/*
 * Stores the subtitle editor's cursor position as the transcript selection when the editor gains
 * focus, and only while editing is on.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class FocusCursorListener implements View.OnFocusChangeListener {
    final RingdroidEditActivity owner;
    FocusCursorListener(RingdroidEditActivity o) {
        this.owner = o;
    }
    public void onFocusChange(View v, boolean hasFocus) {
        if(!owner.editing) return;
        int pos = owner.mSubtitleEdit.getSelectionStart();
        if(hasFocus && pos>=0) {
            owner.transcriptSelection = pos;
        }
    }
}
