/*
 * Dialog button listener for the edit activity that does nothing, for buttons that need only the
 * dialog's default close.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class NoOpEditDialogListener2 implements DialogInterface.OnClickListener {
	final RingdroidEditActivity activity;

	NoOpEditDialogListener2(RingdroidEditActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		//nop
	}
}
