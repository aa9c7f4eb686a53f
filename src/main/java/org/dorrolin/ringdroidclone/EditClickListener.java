/*
 * Click listener that passes every click to the edit activity's editSubtitle, with no checks of
 * its own.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class EditClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    EditClickListener(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(View sender) {
        editActivity.editSubtitle();
    }
}
