/*
 * Writes 2 under stats_server_allowed with a synchronous commit, so the value is on disk before
 * the activity finishes or moves on. finishOnClose, fixed at construction, picks between finish()
 * and continueAfterStatsDialog().
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stores the stats choice, then either finishes the activity or lets it continue.
 */
class FinishOrBackClickListener implements DialogInterface.OnClickListener {
	final RingdroidEditActivity outer;
	final SharedPreferences preferences;
	final boolean finishOnClose;

	FinishOrBackClickListener(RingdroidEditActivity outer, SharedPreferences pref, boolean finishOnClose) {
		this.outer = outer;
		this.preferences = pref;
		this.finishOnClose = finishOnClose;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		SharedPreferences.Editor prefsEditor = preferences.edit();
		prefsEditor.putInt("stats_server_allowed", 2);
		prefsEditor.commit();
		if (finishOnClose) {
			outer.finish();
		} else {
			outer.continueAfterStatsDialog();
		}
	}
}
