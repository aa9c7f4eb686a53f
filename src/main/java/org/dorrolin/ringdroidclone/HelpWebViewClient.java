/*
 * Routes help links so that bundled asset pages load inside the WebView and anything else goes to
 * another app.
 */
package org.dorrolin.ringdroidclone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links between the help pages in the help view; other links open in the browser.
 */
final class HelpWebViewClient extends WebViewClient {
    final HelpActivity activity;
    final Activity context;

    HelpWebViewClient(HelpActivity helpActivity, Activity activity) {
        this.activity = helpActivity;
        this.context = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file:///android_asset/")) {
            return false;
        }
        // Started from the context activity; returning true stops the WebView from also loading
        // the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
