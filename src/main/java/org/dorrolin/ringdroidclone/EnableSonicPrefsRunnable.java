/*
 * Turns on the Sonic playback-speed and video preferences, then opens the settings screen on its
 * player section, pointing at the speed-control key. It is reached through the
 * ReloadErrorRunnable's load task and activity. The settings are started for a result with request
 * code 3.
 */
package org.dorrolin.ringdroidclone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class EnableSonicPrefsRunnable implements Runnable {
    final ReloadErrorRunnable owner;

    EnableSonicPrefsRunnable(ReloadErrorRunnable owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(owner.outer.activity);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("preference_use_playback_speed_sonic", true);
        prefsEditor.putBoolean("preference_enable_video", true);
        // commit writes synchronously, so the settings screen started next already sees both
        // values as true.
        prefsEditor.commit();
        Intent i = new Intent(owner.outer.activity, RingdroidSettings.class);
        i.putExtra("SCREEN","player");
        i.putExtra("KEY","preference_use_playback_speed_control");
        owner.outer.activity.startActivityForResult(i, 3);
    }
    }
