package org.dorrolin.ringdroidclone;

import android.view.View;

class SearchClickListener2 implements View.OnClickListener {

    final DictionaryActivity activity;

    SearchClickListener2(DictionaryActivity that) {
        activity = that;
    }

    @Override
    public void onClick(View view) {
        // The search button delegates to readQueryFromPage.
        activity.readQueryFromPage(false, false);
    }
}
