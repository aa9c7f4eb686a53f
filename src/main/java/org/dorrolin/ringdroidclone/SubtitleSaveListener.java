/*
 * Dialog button handler that reads the overwrite checkbox, the rows checked in the list and the
 * text typed in the field, and passes the save on to the edit activity. The checked rows are
 * turned into the index values stored in their adapter items. How many there are decides between
 * saveMultiple and saveSingle, and the callback is passed on to whichever one runs.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SubtitleSaveListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;
    final CheckBox overwriteBox;
    final ListView listView;
    final EditText filenameField;
    final Runnable callback;
    SubtitleSaveListener(RingdroidEditActivity editActivity, CheckBox overwriteBox, ListView listView, EditText filenameField, Runnable callback) {
        this.editActivity = editActivity;
        this.overwriteBox = overwriteBox;
        this.listView = listView;
        this.filenameField = filenameField;
        this.callback = callback;
    }
    public void onClick(DialogInterface dialog, int whichButton) {
        boolean overwrite = overwriteBox.isChecked();
        // The array can keep positions that were checked and later unchecked, mapped to false,
        // which is why each value is tested below.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<Integer> rowsList = new ArrayList<Integer>();
        // Collects the "index" value stored in each checked row, not the row position itself.
        for (int i=0; i<checked.size(); i++) {
            if (checked.valueAt(i)) {
                int row = checked.keyAt(i);
                // Each adapter item must be a map that holds an Integer under "index".
                HashMap<String, Object> index = (HashMap<String, Object>)listView.getAdapter().getItem(row);
                int num = (Integer)index.get("index");
                rowsList.add(num);
            }
        }
        // With nothing checked, index 0 is used.
        if (rowsList.size() == 0) {
            rowsList.add(0);
        }
        Integer[] rows = (Integer[])rowsList.toArray(new Integer[0]);
        // Text of the filename field; empty text blocks a single save but not a multiple save.
        String duration = filenameField.getText().toString();
        // More than one item goes to saveMultiple starting at 0; the empty-name check applies only
        // to a single save.
        if (rows.length > 1) {
            // Example: rows checked at positions 1 and 3 whose items hold index 4 and 7 give rows
            // {4, 7}, so saveMultiple gets both, whatever the text is.
            editActivity.saveMultiple(duration, overwrite, rows, 0, callback);
            Log.d("RingdroidEditActivity", "selectLaguageCode()");
        } else if (duration.equals("")) {
            Toast.makeText(editActivity,
                           "No filename given",
                           Toast.LENGTH_SHORT).show();
        } else {
            // One checked row, or none, ends here as a one-element array.
            editActivity.saveSingle(duration, rows, callback, overwrite);
        }
    }
}
