package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

/**
 * Keeps the filename extension matched to the checked formats: more than one checked gives ".smi",
 * exactly one gives ".srt".
 */
class SubtitleExtensionToggleListener implements AdapterView.OnItemClickListener {
    final RingdroidEditActivity editActivity;
    final EditText filenameField;
    SubtitleExtensionToggleListener(RingdroidEditActivity editActivity, EditText filenameField) {
        this.editActivity = editActivity;
        this.filenameField = filenameField;
    }
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        parent.getItemAtPosition(position);

        // Zero checked rows is not allowed: the row just unchecked is checked again.
        int count = ((ListView) parent).getCheckedItemCount();
        if (count > 1) {
            // Possibility is that we're now checking smi, but we have
            // an extension entered that srt, so update appropriately
            String filename = filenameField.getText().toString();
            if (filename.endsWith(".srt")) {
                // Strips the four characters of ".srt"; "a.srt" becomes "a.smi".
                String base = filename.substring(0, filename.length() - 4);
                filenameField.setText(base + ".smi");
            }
        } else if (count == 0) {
            ((ListView) parent).setItemChecked(position, true);
        } else {
            // Possibility is that we're now checking srt, but we have
            // an extension entered that smi, so update appropriately
            String filename = filenameField.getText().toString();
            if (filename.endsWith(".smi")) {
                // Strips the four characters of ".smi"; "a.smi" becomes "a.srt".
                String base = filename.substring(0, filename.length() - 4);
                filenameField.setText(base + ".srt");
            }
        }
        ((SimpleAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
