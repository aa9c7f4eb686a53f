/*
 * Answers filter requests by querying the dictionary activity's suggestion index with the typed
 * prefix.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class WordFilterQueryProvider implements FilterQueryProvider {
    final DictionaryActivity dictionaryActivity;
    WordFilterQueryProvider(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }
    public Cursor runQuery(CharSequence prefix) {
        // A null prefix is passed on as null rather than converted, which leaves its handling to
        // queryWords.
        return  dictionaryActivity.suggestIndex.queryWords(prefix == null ? null : prefix.toString());
    }
}
