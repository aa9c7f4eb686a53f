/*
 * Opens WordBookActivity from the dictionary screen with request code 2, so its result returns to
 * DictionaryActivity under that code.
 */
package org.dorrolin.ringdroidclone;

import android.content.Intent;
import android.view.View;

class OpenWordBookListener implements View.OnClickListener {
    OpenWordBookListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity, WordBookActivity.class);

        activity.startActivityForResult(intent, 2);
    }

    final DictionaryActivity activity;
}
