/*
 * Click handler that has its DictionaryActivity share the current query, so shareQuery is only
 * reached when the query holds some text.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    ShareClickListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Share runs only for a non-empty query. Clicks with a null or empty query do nothing.
        if ((activity.mQuery != null) && (activity.mQuery.equals("") == false)) {
            activity.shareQuery();
        }
    }

    final DictionaryActivity activity;
}
