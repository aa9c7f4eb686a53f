/*
 * Forwards clicks on a view to the edit activity's save, using the activity given at construction
 * for every later click.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class EditorSaveClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    EditorSaveClickListener(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(View sender) {
        // Delegates the click to the edit activity's save().
        editActivity.save();
    }
}
