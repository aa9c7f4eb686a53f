package org.dorrolin.ringdroidclone;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final DictionaryActivity dictionaryActivity;

    SearchEditorActionListener(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Action 3 is IME_ACTION_SEARCH, which is consumed even for empty text; other actions
        // return false.
        if (actionId == 3) {
            String _str = textView.getText().toString();
            // Empty text loads nothing; URLs load directly, other text is appended to
            // dictionaryUrl.
            if (_str != null && !_str.equals("")) {
                if (!_str.startsWith("http://") && !_str.startsWith("https://")) {
                    this.dictionaryActivity.webView.loadUrl(this.dictionaryActivity.dictionaryUrl + _str);
                } else {
                    this.dictionaryActivity.webView.loadUrl(_str);
                }
            }
            return true;
        }
        return false;
    }
}
