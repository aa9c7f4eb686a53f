/*
 * Returns the tapped word book entry to the caller as an OK result, with the word as
 * requested_query_key and, when it is non-empty, the ref column as requested_dict_key, then
 * finishes the activity.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

class WordPickListener implements AdapterView.OnItemClickListener {
    final WordBookActivity activity;

    WordPickListener(WordBookActivity that) {
        activity = that;
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int pos, long id) {
        Cursor c = (Cursor) listView.getItemAtPosition(pos);
        int columnIndex = c.getColumnIndexOrThrow("word");
        String word = c.getString(columnIndex);

        columnIndex = c.getColumnIndexOrThrow("ref");
        String ref = c.getString(columnIndex);

        c.close();

        Intent i = new Intent();
        // A null or empty ref adds no dictionary key, so the receiver gets only the query.
        if (ref != null && !ref.equals(""))
            i.putExtra("requested_dict_key", ref);
        i.putExtra("requested_query_key", word);

        activity.setResult(Activity.RESULT_OK, i);
        activity.finish();
    }
}
