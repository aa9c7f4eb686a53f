package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

/**
 * The words that contain the typed text, in the word book's current sort order.
 */
class WordFilterQueryProvider2 implements FilterQueryProvider {
    final WordBookActivity activity;

    WordFilterQueryProvider2(WordBookActivity activity) {
        this.activity = activity;
    }

    public Cursor runQuery(CharSequence constraint) {
        return activity.wordDatabase.searchWords(constraint == null ? "" : constraint.toString(), activity.sortMode);
    }
}
