/*
 * Turns the choices made in a dialog into state on the selection activity. On a button press it
 * records which checkbox is ticked and the typed name, then asks the activity to apply them.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
    final RingdroidSelectActivity selectActivity;
    final CheckBox optionOneBox;
    final CheckBox optionTwoBox;
    final EditText nameField;

    ChoiceDialogListener(RingdroidSelectActivity ringdroidSelectActivity, CheckBox firstBox, CheckBox secondBox, EditText editText) {
        this.selectActivity = ringdroidSelectActivity;
        this.optionOneBox = firstBox;
        this.optionTwoBox = secondBox;
        this.nameField = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        if (this.optionOneBox.isChecked()) {
            this.selectActivity.selectedOption = 1;
        } else if (this.optionTwoBox.isChecked()) {
            this.selectActivity.selectedOption = 2;
        } else {
            this.selectActivity.selectedOption = 0;
        }
        this.selectActivity.enteredName = this.nameField.getText().toString();
        this.selectActivity.applyOptions();
    }
}
