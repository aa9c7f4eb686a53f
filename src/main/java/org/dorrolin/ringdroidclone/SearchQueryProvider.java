/*
 * Filter query for the recent-files list that searches by name first. Only when that yields no
 * rows does it retry by title, both times under the activity's current filterMode.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class SearchQueryProvider implements FilterQueryProvider {
    SearchQueryProvider(RecentFilesActivity activity) {
        this.activity = activity;
    }

    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor = null;

        if(constraint != null) {
            cursor = activity.filesDb.searchByName(constraint.toString(), activity.filterMode);

            if((cursor == null) || (cursor.getCount() == 0)) {
                // The empty cursor is closed before it is replaced. A null constraint returns a
                // null cursor.
                if (cursor != null) cursor.close();
                cursor = activity.filesDb.searchByTitle(constraint.toString(), activity.filterMode);
            }
        }

        return cursor;
    }

    final RecentFilesActivity activity;
}
