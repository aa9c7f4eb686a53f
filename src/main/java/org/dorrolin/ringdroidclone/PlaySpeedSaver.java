/*
 * Dialog button handler that stores which playback speeds are ticked. It collects the ids of the
 * checked boxes in speedLayout, saves them as a comma-separated string in the activity's private
 * preferences, and then rebuilds the speed radio group.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

class PlaySpeedSaver implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final LinearLayout speedLayout;
    final RadioGroup speedGroup;

    PlaySpeedSaver(RingdroidEditActivity that, LinearLayout l, RadioGroup
            g) {
        activity = that;
        speedLayout = l;
        speedGroup = g;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String selected = "";
        // Every child of speedLayout is cast to CheckBox, so the layout may contain only
        // checkboxes.
        int c = speedLayout.getChildCount();
        for (int i = 0; i < c; i++) {
            View v = speedLayout.getChildAt(i);
            int id = v.getId();
            if (((CheckBox)v).isChecked()) {
                // Ids are joined with spaces, then trimmed and turned into commas, e.g. ids 3 and
                // 7 give "3,7"; with none checked the string is empty.
                selected += id + " ";
            }
        }
        selected = selected.trim().replace(" ", ",");

        // Preferences are written and the group rebuilt only when the new selection differs from
        // mSpeedSelection.
        if (!selected.equals(activity.mSpeedSelection)) {

            // update preferences
            SharedPreferences prefs = activity.getPreferences(
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("play_speed_selected", selected);
            // commit writes the preference before it returns.
            prefsEditor.commit();

            // update the selection
            activity.mSpeedSelection = selected;
            // update the button configuration
            RingdroidEditActivity.refreshSpeedGroup(activity, speedGroup);
        }
    }
}
