/*
 * Dialog button handler that finishes the given context as an activity when finishActivity is true
 * and does nothing otherwise; the context must then be an Activity.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final boolean finishActivity;
	final Context context;

	FinishOnClickListener( boolean finishActivity, Context c ) {
		this.finishActivity = finishActivity;
		this.context = c;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		if ( finishActivity ) {
			((Activity)context).finish();
		}
	}

}
