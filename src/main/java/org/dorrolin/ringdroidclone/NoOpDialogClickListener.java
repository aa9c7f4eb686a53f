/*
 * Dialog button handler that takes no action when clicked.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// No operation
	}

}
