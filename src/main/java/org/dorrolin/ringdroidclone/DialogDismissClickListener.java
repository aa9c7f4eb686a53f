/*
 * Button listener that lets the edit activity handle the press first and then closes the dialog; a
 * null dialog only skips the dismiss.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
	final RingdroidEditActivity activity;
	final AlertDialog dialog;

	DialogDismissClickListener(RingdroidEditActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		activity.handleDialogButton();
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
