/*
 * Clears the feedsLoading flag on the confirm listener's owner when the dialog is cancelled, the
 * same flag DownloadClickListener checks before starting a download.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final DownloadConfirmListener owner;

	DownloadCancelListener(DownloadConfirmListener owner) {
		this.owner = owner;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.owner.feedsLoading = false;
	}
}
