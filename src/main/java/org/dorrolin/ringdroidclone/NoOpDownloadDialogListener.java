/*
 * Dialog button listener that does nothing, for buttons that need only the dialog's default close
 * on click.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpDownloadDialogListener implements DialogInterface.OnClickListener {
	final DownloadActivity activity;

	NoOpDownloadDialogListener(DownloadActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		//nop
	}
}
