/*
 * Keeps the save dialog's encoding controls in step with its encoder check box. When that box is
 * checked, the spinner is enabled, the label is drawn at full opacity and the split box follows
 * the flag given at construction. When it is unchecked, both are disabled and the label drops to
 * half opacity (alpha 128 of 255).
 */
package org.dorrolin.ringdroidclone;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

class EnableToggleListener implements View.OnClickListener {
    EnableToggleListener(FileSaveDialog dialog, TextView tvArtist, ColorStateList artistColors, boolean b) {
        this.dialog = dialog;
        this.labelView = tvArtist;
        this.textColors = artistColors;
        this.enabledWhenChecked = b;
    }

    final FileSaveDialog dialog;
    final TextView labelView;
    final ColorStateList textColors;
    final boolean enabledWhenChecked;

    public void onClick(View view) {
        if(dialog.useEncoderCheckBox.isChecked()) {
            dialog.encodingSpinner.setEnabled(true);
            labelView.setTextColor(textColors.withAlpha(255));
            dialog.splitCheckBox.setEnabled(enabledWhenChecked);
        } else {
            dialog.encodingSpinner.setEnabled(false);
            labelView.setTextColor(textColors.withAlpha(128));
            dialog.splitCheckBox.setEnabled(false);
        }
    }
}
