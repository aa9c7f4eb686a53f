/*
 * Dialog button listener that saves the activity's current subtitle text size under the
 * subtitle_textsize preference key.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SubtitleSizeSaveListener implements DialogInterface.OnClickListener {

	final RingdroidEditActivity activity;
	final SharedPreferences preferences;

	SubtitleSizeSaveListener(RingdroidEditActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		this.preferences = preferences;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putFloat("subtitle_textsize", activity.mSubtitleTextSize );
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		prefsEditor.commit();
	}
}
