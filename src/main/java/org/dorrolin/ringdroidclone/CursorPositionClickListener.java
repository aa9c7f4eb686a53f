/*
 * While the activity is editing, a click stores the subtitle editor's cursor offset in
 * transcriptSelection; a negative offset (no selection) leaves the old value in place.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class CursorPositionClickListener implements View.OnClickListener {
	final RingdroidEditActivity outer;
	CursorPositionClickListener(RingdroidEditActivity outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v)
	{
		if (outer.editing) {
			int pos = outer.mSubtitleEdit.getSelectionStart();
			if (pos >= 0) {
				outer.transcriptSelection = pos;
			}
		}
	}
}
