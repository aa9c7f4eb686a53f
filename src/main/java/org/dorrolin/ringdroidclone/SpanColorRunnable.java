/*
 * Clears a highlight by making the span's color fully transparent and attaching it again over the
 * same range.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Color;
import android.text.Spannable;

class SpanColorRunnable implements Runnable {
    SpanColorRunnable(HighlightSpan highlighter, RoundedColorSpan span, Spannable text, int start, int end) {
        this.highlighter = highlighter;
        this.span = span;
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public void run() {
        span.setColor(Color.parseColor("#00000000"));
        // Removing the span and setting it again makes the Spannable report a change, so listeners
        // on the text see the new color.
        text.removeSpan(span);
        text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    final HighlightSpan highlighter;
    final RoundedColorSpan span;
    final Spannable text;
    final int end;
    final int start;
}
