/*
 * When the clicked checkbox preference is checked, unchecks the paired preference p so both are
 * not left checked; the click is always reported as handled.
 */
package org.dorrolin.ringdroidclone;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class PreferenceUncheckListener implements Preference.OnPreferenceClickListener
{
  private final RingdroidSettings settings;
  private final CheckBoxPreference p;
  PreferenceUncheckListener(RingdroidSettings settings,CheckBoxPreference p) { this.settings=settings; this.p=p; }

  public boolean onPreferenceClick(Preference preference)
  {
    // The cast requires this listener to be attached only to checkbox preferences.
    if (((CheckBoxPreference) preference).isChecked()) 
      p.setChecked(false);
    return true;
  }
}
