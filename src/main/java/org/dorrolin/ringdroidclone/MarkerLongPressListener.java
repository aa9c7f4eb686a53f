/*
 * Gesture listener that turns a long press on a marker view into an onDown call on that marker's
 * listener; all other gestures keep SimpleOnGestureListener's default handling.
 */
package org.dorrolin.ringdroidclone;

import android.view.GestureDetector;
import android.view.MotionEvent;

class MarkerLongPressListener extends GestureDetector.SimpleOnGestureListener {
    final MarkerView markerView;
    MarkerLongPressListener(MarkerView markerView) {
        super();
        this.markerView = markerView;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        markerView.mListener.onDown(e);
    }
}
