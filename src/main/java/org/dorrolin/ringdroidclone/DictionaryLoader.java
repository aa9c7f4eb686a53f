/*
 * Points the dictionary web view at a page built from the activity's dictionary URL and its query.
 */
package org.dorrolin.ringdroidclone;

class DictionaryLoader implements Runnable {
    final DictionaryActivity dictionaryActivity;

    DictionaryLoader(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public void run() {
        // When the dictionary URL contains this host fragment and the query is null or empty, that
        // site's fixed start page loads instead of a search.
        if (this.dictionaryActivity.dictionaryUrl.contains(".naver.com") && (this.dictionaryActivity.mQuery == null || this.dictionaryActivity.mQuery.equals(""))) {
            this.dictionaryActivity.webView.loadUrl("https://en.dict.naver.com");
            return;
        }
        // A query that starts with a web scheme is not appended, and the bare dictionary URL
        // loads.
        if (this.dictionaryActivity.mQuery.startsWith("http://") || this.dictionaryActivity.mQuery.startsWith("https://")) {
            this.dictionaryActivity.webView.loadUrl(this.dictionaryActivity.dictionaryUrl);
            return;
        }
        this.dictionaryActivity.webView.loadUrl(this.dictionaryActivity.dictionaryUrl + this.dictionaryActivity.mQuery);
    }
}
