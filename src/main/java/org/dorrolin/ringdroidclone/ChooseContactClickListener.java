/*
 * Forwards a view click to the after-save dialog by finishing it with the choose-contact button
 * id.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class ChooseContactClickListener implements View.OnClickListener 
{ 
  private final AfterSaveActionDialog dialog;
  ChooseContactClickListener(AfterSaveActionDialog dialog) { this.dialog = dialog; }

  public void onClick(View v) 
  {
    dialog.finishWithButton(R.id.button_choose_contact); 
  }

}
