/*
 * Extends WebView only to report scrolling: each scroll change is passed on to at most one
 * listener, with the new left and top values.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a listener where it has scrolled to (left and top).
 */
public class CustomWebView extends WebView {
    /**
     * Stays null until setScrollListener is called; passing null stops the reports.
     */
    private ScrollChangeListener scrollListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollChangeListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // The WebView's own handling runs first; the old offsets are not passed on.
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(left, top);
        }
    }
}
