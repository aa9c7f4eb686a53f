/*
 * Click listener that stops two checkbox preferences from staying on together: when the clicked
 * box ends up checked, it unchecks the stored other box.
 */
package org.dorrolin.ringdroidclone;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class AutoUncheckPreferenceListener implements Preference.OnPreferenceClickListener {
	final RingdroidSettings activity;
	final CheckBoxPreference preference;

	AutoUncheckPreferenceListener(RingdroidSettings activity, CheckBoxPreference preference) {
		this.activity = activity;
		this.preference = preference;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The cast throws ClassCastException if this listener is attached to a preference that is
		// not a checkbox; returning true marks the click as handled.
		if( ( (CheckBoxPreference)preference ).isChecked() ) {
			this.preference.setChecked(false);
		}
		return true;
	}
}
