package org.dorrolin.ringdroidclone;

import android.view.View;

/**
 * Closes the after-save dialog and reports the make-default button.
 */
class MakeDefaultClickListener implements View.OnClickListener
{
  private final AfterSaveActionDialog dialog;
  MakeDefaultClickListener(AfterSaveActionDialog dialog) { this.dialog=dialog; }

  public void onClick(View v)
  {
    dialog.finishWithButton(R.id.button_make_default); 
  }
}
