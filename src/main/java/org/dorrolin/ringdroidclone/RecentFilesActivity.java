/*
 * Shows recent files from RecentFilesStore through a SimpleCursorAdapter, with a search box and a
 * reload control. The store is opened in onCreate and closed in onDestroy, after the adapter drops
 * its cursor. loadFiles swaps in a new cursor for the current filterMode. Each change to the
 * search text goes to the adapter's filter, which asks SearchQueryProvider for a matching cursor.
 */
package org.dorrolin.ringdroidclone;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;

/**
 * The files opened lately (RecentFilesStore), newest first, searchable by name and title; the
 * chosen one goes back to the caller as a file URI.
 */
public class RecentFilesActivity extends ListActivity {
    RecentFilesStore filesDb;
    Cursor mCursor;
    SimpleCursorAdapter mAdapter;
    /** The order and filter of RecentFilesStore: 0 newest first, 1 favourites, 2 by title. */
    int filterMode = 0;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.recent_files);
        filesDb = new RecentFilesStore(this).open();
        // The cursor starts null and is supplied by loadFiles. The four columns map in order onto
        // the four row views, with RecentFilesViewBinder deciding how each is bound. Flag 0 turns
        // off automatic requery.
        mAdapter = new SimpleCursorAdapter(this, R.layout.recent_files_row, null,
                new String[] {"path", "name", "duration", "favor"},
                new int[] {R.id.row_icon, R.id.row_name, R.id.row_duration, R.id.row_favor}, 0);
        mAdapter.setViewBinder(new RecentFilesViewBinder(this));
        mAdapter.setFilterQueryProvider(new SearchQueryProvider(this));
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(new RecentFileClickListener(this));
        findViewById(R.id.reload).setOnClickListener(new RecentFilesClickListener(this));
        ((EditText) findViewById(R.id.search_filter)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs the query provider on a worker thread and swaps the cursor in
                // when it finishes, so quick typing may start several queries.
                mAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        loadFiles(false);
    }

    /** Reads the list again; with toTop it is shown from its first row. */
    void loadFiles(boolean toTop) {
        mCursor = filesDb.listSorted(filterMode);
        // changeCursor closes the previous cursor, so repeated reloads do not leave cursors open.
        mAdapter.changeCursor(mCursor);
        if (toTop) getListView().setSelection(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching with a null cursor closes the last one before the database itself is closed.
        mAdapter.changeCursor(null);
        filesDb.close();
    }
}
