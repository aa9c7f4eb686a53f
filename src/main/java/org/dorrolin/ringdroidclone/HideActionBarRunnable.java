/*
 * Runnable that hides the edit activity's action bar, but only in landscape orientation; in
 * portrait, or when the activity has no action bar, it does nothing.
 */
package org.dorrolin.ringdroidclone;

import android.app.ActionBar;
import android.content.res.Configuration;

class HideActionBarRunnable implements Runnable {
	final RingdroidEditActivity activity;

	HideActionBarRunnable(RingdroidEditActivity activity) {
		this.activity = activity;
	}
	public void run() {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ActionBar actionBar = activity.getActionBar();
			if (actionBar == null) return;

			actionBar.hide();
		}
	}
}
