/*
 * Dialog button listener that rewrites the stats_server_check preference, committing it before it
 * finishes the activity.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class StatsServerCheckListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity owner;
    final SharedPreferences preferences;
    final boolean useSuccessCount;

    StatsServerCheckListener(RingdroidEditActivity o, SharedPreferences p, boolean b) {
        this.owner = o;
        this.preferences = p;
        this.useSuccessCount = b;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        int allowServerCheckIndex =
                preferences.getInt("stats_server_check", 2);
        int successCount =
                preferences.getInt("success_count", 0);

        SharedPreferences.Editor prefsEditor = preferences.edit();
        // With the flag set, the new value is success_count plus 2, e.g. 5 becomes 7; otherwise
        // the old value, 2 by default, is doubled, e.g. 2 becomes 4.
        if (useSuccessCount)
            prefsEditor.putInt("stats_server_check", successCount + 2);
        else
            prefsEditor.putInt("stats_server_check", allowServerCheckIndex * 2);
        prefsEditor.commit();
        owner.finish();
    }
}
