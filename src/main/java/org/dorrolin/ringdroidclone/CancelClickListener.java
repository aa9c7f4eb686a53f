/*
 * Closes the save dialog without sending its response message when the cancel button is clicked.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class CancelClickListener implements android.view.View.OnClickListener {
	final FileSaveDialog outer;

	CancelClickListener( FileSaveDialog owner ) {
		outer = owner;
	}

	@Override
	public void onClick(View view) {
		outer.dismiss();
	}

}
