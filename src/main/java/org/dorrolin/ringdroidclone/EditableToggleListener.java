/*
 * Ties a word-book text field to a checkbox: each click enables the field when the box is ticked
 * and disables it otherwise.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class EditableToggleListener implements View.OnClickListener {
    final WordBookActivity wordBookActivity;
    final EditText editText;
    final CheckBox checkBox;

    EditableToggleListener(WordBookActivity wordBookActivity, EditText editText, CheckBox checkBox) {
        this.wordBookActivity = wordBookActivity;
        this.editText = editText;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        this.editText.setEnabled(this.checkBox.isChecked());
        // White text marks the editable state and a cyan-blue tint marks the locked one. The
        // parsed color is the ARGB int that setTextColor expects.
        if (this.checkBox.isChecked()) {
            int color = Color.parseColor("#ffffff");
            this.editText.setTextColor(color);
        } else {
            int color = Color.parseColor("#00ccff");
            this.editText.setTextColor(color);
        }
    }
}
