/*
 * Runnable that removes focus from the marker at a fixed index and always clears the activity's
 * marker-focused flag, even when no marker is stored there.
 */
package org.dorrolin.ringdroidclone;

/**
 * clear marker focus
 */
class FocusClearRunnable implements Runnable {
    final RingdroidEditActivity activity;
    final int index;

    FocusClearRunnable(RingdroidEditActivity ac, int idx) {
        activity = ac;
        index = idx;
    }

    @Override
    public void run() {
        FrameMarkerView marker = activity.mMarkers.get(index);
        if (marker != null)
            marker.clearFocus();
        activity.mMarkerFocused = false;
    }
}
