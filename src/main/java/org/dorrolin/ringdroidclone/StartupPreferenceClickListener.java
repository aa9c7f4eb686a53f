/*
 * Click listener that saves the help activity's startup checkbox state under preference_startup
 * and then closes the activity.
 */
package org.dorrolin.ringdroidclone;

import android.content.SharedPreferences;
import android.view.View;

class StartupPreferenceClickListener implements View.OnClickListener {
    final HelpActivity helpActivity;
    final SharedPreferences preferences;
    StartupPreferenceClickListener(HelpActivity helpActivity, SharedPreferences preferences) {
        this.helpActivity = helpActivity;
        this.preferences = preferences;
    }
    public void onClick(View v) {
        boolean newState = (helpActivity.startupCheckBox.isChecked());
        // The preference is written only when the checkbox differs from startupEnabled, so an
        // unchanged box skips the commit; the activity finishes in either case.
        if (newState != helpActivity.startupEnabled) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putBoolean("preference_startup", newState);
            prefsEditor.commit();
        }
        // Close the activity
        helpActivity.finish();
    }
}
