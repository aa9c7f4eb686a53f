/*
 * Query provider behind the word book's filter: each constraint becomes a searchWords call on the
 * activity's database, using the activity's current sortMode.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

/**
 * The words that contain the typed text, in the word book's current sort order.
 */
class WordBookFilterQueryProvider implements FilterQueryProvider {
    final WordBookActivity activity;

    WordBookFilterQueryProvider(WordBookActivity activity) {
        this.activity = activity;
    }

    public Cursor runQuery(CharSequence constraint) {
        // The adapter shows and later closes this cursor, so the row listeners requery this one.
        activity.mCursor = activity.wordDatabase.searchWords(constraint == null ? "" : constraint.toString(), activity.sortMode);
        return activity.mCursor;
    }
}
