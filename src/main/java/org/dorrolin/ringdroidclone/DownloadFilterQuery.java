/*
 * Filters the download list by searching the current group's items for the constraint text; with
 * no constraint or no current group it returns a null cursor.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class DownloadFilterQuery implements FilterQueryProvider {
	final DownloadActivity outer;
	DownloadFilterQuery(DownloadActivity outer) {
		this.outer = outer;
	}

	@Override
	public Cursor runQuery(CharSequence constraint) {
		if (constraint == null || outer.currentGroupId == null) {
			return null;
		}
		return outer.podcastDb.searchItems(outer.currentGroupId.longValue(), constraint.toString());
	}
}
