/*
 * When the clicked checkbox preference ends up checked, unchecks the other preference given at
 * construction, so checking this one clears that one; returns true to mark the click handled.
 */
package org.dorrolin.ringdroidclone;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class UncheckBoxPreferenceListener implements Preference.OnPreferenceClickListener {
    final RingdroidSettings owner;
    final CheckBoxPreference preference;

    UncheckBoxPreferenceListener(RingdroidSettings o, CheckBoxPreference p) {
        owner = o;
        preference = p;
    }

    public boolean onPreferenceClick(Preference p) {
        if(((CheckBoxPreference)p).isChecked()){
            preference.setChecked(false);
        }
        return true;
    }
}
