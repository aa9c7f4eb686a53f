/*
 * A text span drawn as colored text on a rounded background box that is never narrower than 100
 * pixels; subclasses decide what a tap does. getSize and draw both use measureClamped, so the
 * space kept in the line matches the box that is drawn.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.style.ReplacementSpan;
import android.view.View;

public abstract class RoundedColorSpan extends ReplacementSpan {

    private static int cornerRadius = 8;

    public int backgroundColor = 0;
    public int foregroundColor = 0;

    public RoundedColorSpan(int fgcolor, int bgcolor) {
        super();
        this.backgroundColor = bgcolor;
        this.foregroundColor = fgcolor;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        int sz = measureClamped(paint, text, start, end);
        RectF rect = new RectF(x,
                top,
                x + sz,
                bottom);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(foregroundColor);
        // Clearing the shadow stops any shadow set on the shared paint from showing under the span
        // text.
        paint.clearShadowLayer();
        // center the text inside the (possibly wider) clamped box
        int offset = 0;
        int realsz = Math.round(paint.measureText(text, start, end));
        // Example: text that measures 60 px gets a 100 px box and an offset of (100 − 60) / 2 +
        // 0.5 = 20.5, which truncates to 20.
        if(sz > realsz)
            offset = (int)((sz - realsz) / 2.0 + 0.5);

        canvas.drawText(text, start, end, x + offset, y, paint);
    }

    public abstract void onTap(View widget, Spannable buffer, int start, int end);

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final Paint.FontMetricsInt fm) {
        int sz = measureClamped(paint, text, start, end);
        if(sz < 100)
            return 100;
        return sz;

    }

    /**
     * Rounds the measured width and raises anything under 100 up to 100, so short or empty text
     * still gets a full-width box.
     */
    private int measureClamped(final Paint paint, final CharSequence text, final int start, final int end) {
        int sz;
        sz = Math.round(paint.measureText(text, start, end));
        if (sz < 100) {
            return 100;
        }
        return sz;
    }

    public void setColor(int fgcolor) {
        this.foregroundColor = fgcolor;
    }
}
