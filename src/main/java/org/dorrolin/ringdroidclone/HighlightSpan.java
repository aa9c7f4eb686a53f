/*
 * Rounded color span that, when tapped, calls setColor with black and re-applies itself over the
 * same range. It then posts a runnable on the activity's handler, which runs after the delay given
 * at construction.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Color;
import android.text.Spannable;
import android.view.View;

class HighlightSpan extends RoundedColorSpan {
    final RingdroidEditActivity activity;
    final int delay;

    HighlightSpan(RingdroidEditActivity ac, int fgcolor, int bgcolor, int duration) {
        super(fgcolor, bgcolor);
        activity = ac;
        delay = duration;
    }

    @Override
    public void onTap(View widget, Spannable buffer, int start, int end) {
            setColor(Color.parseColor("#000000"));
            buffer.removeSpan(this);
            buffer.setSpan(this, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.mHandler.postDelayed(new SpanColorRunnable(this, this, buffer, start, end), delay);
    }
}
