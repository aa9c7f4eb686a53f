/*
 * Supplies filter results for a list by searching the activity's podcast database for channels
 * that match the typed text, and returns no cursor when the constraint is null.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

class DownloadFilterProvider implements FilterQueryProvider {
    final DownloadActivity activity;

    DownloadFilterProvider(DownloadActivity act) {
        activity = act;
    };

    @Override
    public Cursor runQuery(CharSequence constraint) {
        if (constraint != null) {
            String like = constraint.toString();
            return activity.podcastDb.searchChannels(like);
        }
        else {
            return null;
        }
    }
}
