/*
 * Hands a tap on any row of the contact list to the activity's onContactChosen; the tapped view,
 * position and id are not passed along.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.AdapterView;

class ChooseContactItemClickListener implements AdapterView.OnItemClickListener {
    final ChooseContactActivity activity;

    ChooseContactItemClickListener(ChooseContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.onContactChosen();
    }
}
