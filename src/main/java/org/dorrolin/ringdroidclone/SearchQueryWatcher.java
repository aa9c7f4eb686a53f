/*
 * Reacts to every edit of the dictionary's search box by toggling its clear icon and, in the
 * suggestion modes above 1, starting a lookup for the typed text.
 */
package org.dorrolin.ringdroidclone;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear icon while the search box has text, and asks the suggestion service for words
 * that begin with it (the offline word list filters through its own adapter).
 */
class SearchQueryWatcher implements TextWatcher {
    final DictionaryActivity activity;

    SearchQueryWatcher(DictionaryActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        String query = s.toString().trim();
        // Because the text is trimmed, spaces alone hide the icon and start no lookup.
        activity.setClearIconVisible(query.length() > 0);
        // Only typing in the box asks for suggestions, not text set from the page.
        if (activity.mFilter.hasFocus() && query.length() > 0 && activity.suggestMode > 1
                && !query.startsWith("http://") && !query.startsWith("https://")) {
            // Web addresses are never looked up. Each qualifying edit starts its own task and
            // passes the current mode along.
            new SuggestTask(activity).execute(query, activity.suggestMode);
        }
    }
}
