/*
 * Packs the save dialog's choices into its response message, sends it and then closes the dialog.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
	final FileSaveDialog outer;

	SaveClickListener( FileSaveDialog owner ) {
		outer = owner;
	}

	@Override
	public void onClick(View view) {
		outer.mResponse.obj = outer.filenameEditText.getText();
		outer.mResponse.arg1 = outer.typeSpinner.getSelectedItemPosition();
		outer.mResponse.arg2 = ( outer.bookmarkCheckBox.isChecked() ? 1 : 0 );
		// arg2 adds 1 for bookmarks, 2 for split and 10 times the encoding position plus one when
		// encoding is on; bookmark with FLAC gives 1 + 20 = 21.
		outer.mResponse.arg2 += ( outer.splitCheckBox.isChecked() ? 2 : 0 );
		outer.mResponse.arg2 += ( outer.useEncoderCheckBox.isChecked() ? 10*( outer.encodingSpinner.getSelectedItemPosition() +1 ) : 0 );
		outer.mResponse.sendToTarget();
		outer.dismiss();
	}

}
