/*
 * Handles a tap on a caption row by marking that row checked and selected in the list, then
 * seeking the editor to the midpoint of the caption's time span.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.jdaren.subtitlefile.Caption;

class CaptionClickListener implements AdapterView.OnItemClickListener {
	final RingdroidEditActivity activity;
	final ListView listView;

	CaptionClickListener(RingdroidEditActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		final Caption caption = (Caption) parent.getItemAtPosition(position);
		// Start and end in milliseconds are summed here and halved at the seek, so 1000 and 3000
		// give a seek to 2000.
		int pos = caption.start.toMillis()+ caption.end.toMillis();
		listView.requestFocus();
		listView.setItemChecked(position, true);
		listView.setSelection(position);
		activity.seekToMillis(pos / 2);
	}
}
