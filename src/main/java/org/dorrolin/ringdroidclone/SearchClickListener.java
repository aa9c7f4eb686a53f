/*
 * Click handler that runs a dictionary lookup on the text of the filter field.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final DictionaryActivity dictionaryActivity;

    SearchClickListener(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.dictionaryActivity.mFilter != null) {
            String text = this.dictionaryActivity.mFilter.getText().toString();
            // Text with a web scheme loads as it is. Anything else, empty text included, is
            // appended to the dictionary URL.
            if (!text.startsWith("http://") && !text.startsWith("https://")) {
                this.dictionaryActivity.webView.loadUrl(this.dictionaryActivity.dictionaryUrl + text);
            } else {
                this.dictionaryActivity.webView.loadUrl(text);
            }
        }
    }
}
