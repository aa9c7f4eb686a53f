package org.dorrolin.ringdroidclone;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final DictionaryActivity dictionaryActivity;

    SearchClickListener(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public void onClick(View view) {
        // Text that is already an http or https URL loads as-is; anything else, even empty text,
        // is appended to dictionaryUrl.
        if (this.dictionaryActivity.mFilter != null) {
            String _str = this.dictionaryActivity.mFilter.getText().toString();
            if (!_str.startsWith("http://") && !_str.startsWith("https://")) {
                this.dictionaryActivity.webView.loadUrl(this.dictionaryActivity.dictionaryUrl + _str);
            } else {
                this.dictionaryActivity.webView.loadUrl(_str);
            }
        }
    }
}
