/*
 * Gesture adapter that forwards a waveform view's flings, scrolls and long presses to that view's
 * WaveformListener.
 */
package org.dorrolin.ringdroidclone;

import android.view.GestureDetector;
import android.view.MotionEvent;

class WaveformGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WaveformView waveformView;
    WaveformGestureListener(WaveformView waveformView) {
        super();
        this.waveformView = waveformView;
    }
    @Override
    public boolean onFling(MotionEvent start, MotionEvent stop,
                           float velocityX, float velocityY) {
        waveformView.mListener.onFling(velocityX);
        // Every fling is reported as consumed, whatever the listener does with it.
        return true;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float dx, float dy) {
        // Only the current finger x and the scroll deltas are passed on, and the listener's return
        // value decides whether the scroll is consumed.
        return waveformView.mListener.onScroll(e2.getX(), dx, dy);
    }
    @Override
    public void onLongPress(MotionEvent e) {
        waveformView.mListener.onLongPress(e);
    }
}
