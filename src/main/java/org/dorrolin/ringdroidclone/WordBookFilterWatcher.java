/*
 * Text watcher that passes each change of the text to the adapter's filter. Android's Filter runs
 * requests in the background and drops ones not yet started, so fast typing shows the result for
 * the latest text.
 */
package org.dorrolin.ringdroidclone;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the word book by the typed text.
 */
class WordBookFilterWatcher implements TextWatcher {
    final WordBookActivity activity;

    WordBookFilterWatcher(WordBookActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.mAdapter.getFilter().filter(s);
    }

    public void afterTextChanged(Editable s) {
    }
}
