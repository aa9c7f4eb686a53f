/*
 * Posts the given action to the edit activity's handler when a dialog button is clicked, rather
 * than running it within the click; a null action is ignored.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class RunOnClickListener implements DialogInterface.OnClickListener {
	final RingdroidEditActivity outer;
	final Runnable action;

	RunOnClickListener( RingdroidEditActivity owner, Runnable action2 ) {
		this.outer = owner;
		action = action2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ( action != null ) {
			outer.mHandler.post( action );
		}
	}

}
