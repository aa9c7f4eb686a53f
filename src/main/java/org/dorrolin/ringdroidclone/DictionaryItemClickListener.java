/*
 * Handles a tap on a dictionary list row: it reads the word from the row, puts it into the filter
 * field with the cursor at its end, and loads the dictionary URL with the word appended in the web
 * view.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;

class DictionaryItemClickListener implements AdapterView.OnItemClickListener {
    final DictionaryActivity activity;

    DictionaryItemClickListener(DictionaryActivity that) {
        activity = that;
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int pos,
                            long id) {
        if (pos == -1)
            return;

        String word;

        // The adapter is either cursor-backed, where the word comes from the cursor's word column,
        // or holds DictionaryEntry objects.
        if (activity.mAdapter instanceof SimpleCursorAdapter) {
            Cursor c = (Cursor) listView.getItemAtPosition(pos);
            int columnIndex = c.getColumnIndexOrThrow("word");
            word = c.getString(columnIndex);
        } else {
            word = ((DictionaryEntry)listView
                    .getItemAtPosition(pos)).word;
        }

        activity.mFilter.setText(word);
        activity.mFilter.setSelection(word.length());
        // An empty word loads nothing, and the web view keeps its current page.
        if (word != null && !word.equals(""))
            activity.webView.loadUrl(activity.dictionaryUrl + word);
    }
}
