/*
 * Cursor adapter for the dictionary list that also sets up touch handling. On the first row it
 * builds with a non-null parent, it records that parent as the activity's input container and
 * attaches a DictionaryTouchListener to it. The row views themselves come unchanged from
 * SimpleCursorAdapter.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

class DictionaryCursorAdapter extends SimpleCursorAdapter {
    final DictionaryActivity dictionaryActivity;
    DictionaryCursorAdapter(DictionaryActivity dictionaryActivity, Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.dictionaryActivity = dictionaryActivity;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The null check makes this a one-time setup, so later rows don't attach another listener.
        if (dictionaryActivity.inputContainer == null && parent != null) {
            dictionaryActivity.inputContainer = parent;
            dictionaryActivity.inputContainer.setOnTouchListener(new DictionaryTouchListener(this));
        }
        View view = super.getView(position, convertView, parent);
        return view;
    }
}
