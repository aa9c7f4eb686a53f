/*
 * Binds two contact columns to views that only show or hide: a non-empty custom_ringtone value
 * shows its view, and a starred value of exactly "1" shows its view. Anything else, including null
 * or "0", makes the view INVISIBLE, so it keeps its space in the row.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

class ChooseContactViewBinder implements SimpleCursorAdapter.ViewBinder {
    final ChooseContactActivity activity;

    ChooseContactViewBinder(ChooseContactActivity in) {
        this.activity = in;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        String columnName = cursor.getColumnName(columnIndex);
        String columnValue = cursor.getString(columnIndex);

        if (columnName.equals("custom_ringtone")) {
            if (columnValue != null && columnValue.length() > 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        } else if (columnName.equals("starred")) {
            if (columnValue != null && columnValue.equals("1")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // Returning false lets SimpleCursorAdapter bind every other column in its default way.
        return false;
    }
}
