/*
 * Forwards a web view's page-load progress to the dictionary activity's progress bar, so the bar
 * follows each load from 0 to 100.
 */
package org.dorrolin.ringdroidclone;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class DictionaryChromeClient extends WebChromeClient {
    final DictionaryActivity activity;

    DictionaryChromeClient(DictionaryActivity that) {
        activity = that;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.mProgressBar.setProgress(progress);
    }
}
