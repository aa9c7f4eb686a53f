/*
 * Forwards a view click to the after-save dialog by finishing it with the do-nothing button id.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class DoNothingClickListener implements View.OnClickListener
{
  private final AfterSaveActionDialog dialog;
  DoNothingClickListener(AfterSaveActionDialog dialog) { this.dialog=dialog; }

  public void onClick(View v) { dialog.finishWithButton(R.id.button_do_nothing); }
}
