package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

/**
 * Hands the stored message and exception back to the activity when the dialog button is clicked.
 */
class ErrorMessageClickListener implements DialogInterface.OnClickListener {
	final CharSequence message; 
	final Exception exception;
	final RingdroidEditActivity outer;
	
	ErrorMessageClickListener(RingdroidEditActivity outer, CharSequence message, Exception e) {
		this.outer = outer;
		this.message = message;
		this.exception = e;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// The button index is ignored, so every button forwards the same message and exception.
		outer.handleError(message, exception);
	}
}
