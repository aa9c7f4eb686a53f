/*
 * Converts a dictionary cursor row to text by returning its word column; getColumnIndexOrThrow
 * throws IllegalArgumentException if the cursor has no such column.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

class WordCursorConverter implements SimpleCursorAdapter.CursorToStringConverter {
    final DictionaryActivity dictionaryActivity;
    WordCursorConverter(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }
    public String convertToString(Cursor cur) {
        int index = cur.getColumnIndexOrThrow("word");
        return cur.getString(index);
    }
}
