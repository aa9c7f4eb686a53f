package org.dorrolin.ringdroidclone;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the word book by the typed text.
 */
class SearchTextWatcher2 implements TextWatcher {
    final WordBookActivity activity;

    SearchTextWatcher2(WordBookActivity activity) {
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
