/*
 * Feeds every touch on a view into a GestureDetector whose callbacks come from a
 * GestureEventListener, and that listener is handed this instance.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public GestureTouchListener(Context context) {
        this.gestureDetector = new GestureDetector(context, new GestureEventListener(this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's result is returned, so the view counts the touch as handled only when the
        // detector does.
        return this.gestureDetector.onTouchEvent(event);
    }

    // The gesture callbacks are meant to be overridden.
    public void gestureActionOne() {
        // Unless a subclass overrides this method, throwing null raises a NullPointerException.
        throw null;
    }

    public void gestureActionTwo() {
        throw null;
    }

    public void gestureActionThree() {
        throw null;
    }

    public void gestureActionFour() {
        throw null;
    }
}
