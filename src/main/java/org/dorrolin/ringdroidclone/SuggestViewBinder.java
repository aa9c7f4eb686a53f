/*
 * Cursor-row binder that writes a column's string into the word TextView and leaves every other
 * view to the adapter.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Binds a word of the offline frequency list to its suggestion row.
 */
class SuggestViewBinder implements SimpleCursorAdapter.ViewBinder {
    final DictionaryActivity activity;

    SuggestViewBinder(DictionaryActivity activity) {
        this.activity = activity;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false for any view other than R.id.word lets SimpleCursorAdapter bind that
        // view in its default way.
        if (view.getId() != R.id.word) return false;
        ((TextView) view).setText(cursor.getString(columnIndex));
        // true tells the adapter that this view is already bound.
        return true;
    }
}
