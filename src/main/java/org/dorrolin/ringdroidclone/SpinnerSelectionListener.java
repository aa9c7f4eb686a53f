/*
 * Each time the spinner it watches reports a selection, the save dialog rebuilds its file name
 * through updateFilename(true); an empty selection is ignored.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    final FileSaveDialog dialog;
    SpinnerSelectionListener(FileSaveDialog dialog) {
        this.dialog = dialog;
    }

    public void onItemSelected(AdapterView parent, View v,
                               int position, long id) {
        dialog.updateFilename(true);
    }

    public void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }
}
