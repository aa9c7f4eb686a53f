/*
 * Handles the keyboard search action on the dictionary field by loading either the typed address
 * or a dictionary lookup in the web view.
 */
package org.dorrolin.ringdroidclone;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final DictionaryActivity dictionaryActivity;

    SearchEditorActionListener(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The search action is consumed even for empty text; other actions return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String text = textView.getText().toString();
            // Empty text loads nothing here, while SearchClickListener appends even empty text.
            if (text != null && !text.equals("")) {
                if (!text.startsWith("http://") && !text.startsWith("https://")) {
                    this.dictionaryActivity.webView.loadUrl(this.dictionaryActivity.dictionaryUrl + text);
                } else {
                    this.dictionaryActivity.webView.loadUrl(text);
                }
            }
            return true;
        }
        return false;
    }
}
