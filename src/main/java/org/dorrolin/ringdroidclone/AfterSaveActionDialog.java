/*
 * Shows a dialog after a save with three buttons, each wired to a listener built with this dialog.
 * finishWithButton reports the chosen index back through the Message passed to the constructor and
 * then closes the dialog.
 */
package org.dorrolin.ringdroidclone;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.widget.Button;

public class AfterSaveActionDialog extends Dialog {
  private Message mResponse;
  public AfterSaveActionDialog(Context context, Message response) {
    super(context);

    setContentView(R.layout.after_save_action);
    setTitle(R.string.alert_title_success);

    Button defaultRingtoneButton =
        (Button)findViewById(R.id.button_make_default);
    defaultRingtoneButton.setOnClickListener(
        new MakeDefaultClickListener(this));

    Button contactButton =
        (Button)findViewById(R.id.button_choose_contact);
    contactButton.setOnClickListener(
        new ChooseContactClickListener(this));

    Button doNothingButton =
        (Button)findViewById(R.id.button_do_nothing);
    doNothingButton.setOnClickListener(
        new DoNothingClickListener(this));

    mResponse = response;
  }

  final void finishWithButton(int index) {
    // The chosen index travels in arg1 to the handler that owns mResponse, and the message is sent
    // before the dialog is dismissed.
    mResponse.arg1 = index;
    mResponse.sendToTarget();
    dismiss();
  }
}
