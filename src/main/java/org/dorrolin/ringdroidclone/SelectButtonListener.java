/*
 * Button handler that turns on selection in the activity and then updates the selection, in that
 * order.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class SelectButtonListener implements View.OnClickListener {
    SelectButtonListener(RingdroidSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.enableSelection(true);
        activity.updateSelection(true);
    }

    final RingdroidSelectActivity activity;
}
