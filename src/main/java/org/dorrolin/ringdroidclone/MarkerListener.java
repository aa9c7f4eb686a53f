/*
 * Callback interface through which a marker view reports selection, moves, drags, jumps, focus and
 * release to its owner. The long-press gesture listener in this package reports a long press
 * through onDown.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;

/**
 * Receives events from a MarkerView.
 */
public interface MarkerListener {
    public void onDown(MotionEvent e);
    public void onMarkerSelected(MarkerView marker);
    public void onMarkerMove(MarkerView marker, float newX);
    public void onMarkerSetPosition(MarkerView marker, int pos);
    public void onMarkerRelease(MarkerView marker);
    public void onMarkerDrag(MarkerView marker, float dx);
    public void onMarkerJump(MarkerView marker, int pos);
    public void onMarkerFocus(MarkerView marker);
    public void onMarkerDone();
    public void onMarkerStop();
}
