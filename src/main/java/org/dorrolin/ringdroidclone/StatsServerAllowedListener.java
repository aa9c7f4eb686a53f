/*
 * Dialog button listener that records consent in the shared preferences: stats_server_allowed is
 * always set to 1, and err_server_allowed is set to 1 only when the flag passed in is true. commit
 * writes the values before returning, so they are stored before the activity finishes.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class StatsServerAllowedListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity owner;
    final SharedPreferences preferences;
    final boolean errAllowed;
    StatsServerAllowedListener(RingdroidEditActivity o, SharedPreferences p, boolean b) {
        this.owner = o;
        this.preferences = p;
        this.errAllowed = b;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        // Save the allowed flags.
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putInt("stats_server_allowed", 1);
        if( errAllowed ) prefsEditor.putInt("err_server_allowed", 1);
        prefsEditor.commit();

        owner.finish();
    }
}
