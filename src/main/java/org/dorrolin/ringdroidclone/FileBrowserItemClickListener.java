/*
 * Handles a tap on a file browser row. The row's cursor gives a full path. A folder becomes the
 * new current folder and the list reloads. A file opens unless the list is in multiple-choice
 * mode. A path that is neither shows a not-found toast.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
	final RingdroidSelectActivity outer;
	FileBrowserItemClickListener(RingdroidSelectActivity outer) {
		this.outer = outer;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Clears any remembered selected row before acting on the tap.
		outer.mSelectedPosition = -1;
		Cursor c = (Cursor)outer.getListView().getItemAtPosition(position);
		String filepath = outer.getFileFullPath(c);
		File file = new File(filepath);
		if (file.isDirectory()) {
			// Tapping the folder already shown does nothing, so the list is not reloaded for no
			// change.
			if (! outer.currentFolder.equals(filepath)) {
				outer.currentFolder = filepath;
				outer.reloadFolder(true);
			}
		} else if (file.isFile()) {
			// In selection mode a tap only checks or unchecks the row.
			if (outer.getListView().getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE)
				outer.openFile(file.getAbsolutePath());
		} else {
			// neither a file nor a folder
			Toast.makeText(outer, R.string.file_non_exists, Toast.LENGTH_LONG).show();
		}
	}
}
