/*
 * Click handler for the sort button; every click is handed to WordBookActivity.updateSortButton
 * with true, which does the actual work.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

/**
 * Moves the word book on to its next sort order.
 */
class SortButtonListener implements View.OnClickListener {
    final WordBookActivity activity;

    SortButtonListener(WordBookActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.updateSortButton(true);
    }
}
