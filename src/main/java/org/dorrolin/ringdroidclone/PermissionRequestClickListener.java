/*
 * Dialog button handler that asks the system for a single permission on behalf of the given
 * activity, passing requestCode so the result can be matched in the activity's permission
 * callback.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRequestClickListener implements DialogInterface.OnClickListener {
	final Activity activity;
	final String permission;
	final int requestCode;

	PermissionRequestClickListener( Activity owner, String permission, int requestCode ) {
		activity = owner;
		this.permission = permission;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    ActivityCompat.requestPermissions( activity, new String[] { permission }, requestCode );
	}

}
