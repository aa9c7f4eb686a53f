/*
 * Applies the choice made in a save dialog through three check boxes, tested in order so that only
 * the first match acts: switch the activity to the saved output file when it exists, keep the
 * changes, or overwrite. In every case, even when no box matches, the buttons are refreshed and
 * the dialog closes.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;

class SaveDialogClickListener implements DialogInterface.OnClickListener {

    final RingdroidEditActivity owner;
    final CheckBox saveCheckBox;
    final File outputFile;
    final CheckBox keepCheckBox;
    final CheckBox overwriteCheckBox;

    SaveDialogClickListener(RingdroidEditActivity owner, CheckBox saveCheckBox, File outputFile, CheckBox keepCheckBox, CheckBox overwriteCheckBox) {
        this.owner = owner;
        this.saveCheckBox = saveCheckBox;
        this.outputFile = outputFile;
        this.keepCheckBox = keepCheckBox;
        this.overwriteCheckBox = overwriteCheckBox;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Saving counts only when the output file really exists; otherwise the keep and overwrite
        // boxes are tested next.
        if (saveCheckBox.isChecked() && outputFile.exists()) {
            owner.mFile = outputFile;
            owner.onFileChanged();
            owner.setupSubtitleView(owner.mViewMode, true);
            owner.setViewMode(owner.mViewMode);
            owner.statusView.setVisibility(View.VISIBLE);
            owner.updateDisplay();
        } else if (keepCheckBox.isChecked()) {
            owner.changed = true;
            owner.keepChanges();
            owner.changeCount++;
        } else if (overwriteCheckBox.isChecked()) {
            owner.changed = true;
            owner.overwriteWith("");
            owner.changeCount++;
            owner.overwritten = true;
        }
        owner.updateButtons();
        dialog.dismiss();
    }
};
