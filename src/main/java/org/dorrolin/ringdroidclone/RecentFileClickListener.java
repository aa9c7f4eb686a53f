/*
 * Returns a tapped recent file to the caller. The path comes from the row's path column. A missing
 * file shows a short toast and keeps the list open; otherwise a file URI is set as an OK result
 * and the activity finishes.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

class RecentFileClickListener implements AdapterView.OnItemClickListener {
    final RecentFilesActivity activity;

    RecentFileClickListener(RecentFilesActivity that) {
        activity = that;
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int pos, long id) {
        Cursor c = (Cursor) listView.getItemAtPosition(pos);
        int columnIndex = c.getColumnIndexOrThrow("path");
        String filename = c.getString(columnIndex);

        // Check if the file really exists
        File f = new File(filename);
        // A stored path can point to a file deleted since it was recorded, and this check keeps
        // such a path from being returned.
        if (!f.exists()) {
            Toast.makeText(activity, R.string.file_not_found,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Set the result to be a URI to this file
        Uri uri = Uri.fromFile(f);
        Intent intent = new Intent().setData(uri);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
