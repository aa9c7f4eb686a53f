/*
 * Stops an in-progress load when its dialog is cancelled, by clearing the activity's keep-going
 * flag that the loading code checks.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnCancelListener 
{
  private final RingdroidEditActivity editActivity;
  CancelDownloadListener(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }
  public void onCancel(DialogInterface dialog) 
  {
    editActivity.mLoadingKeepGoing = false;
  }
}
