package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing beyond the dialog's own dismissal.
 */
class NoOpClickListener3 implements DialogInterface.OnClickListener
{
  private final RingdroidEditActivity editActivity;
  NoOpClickListener3(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }
  public void onClick(DialogInterface dialog, int whichButton) {}
}
