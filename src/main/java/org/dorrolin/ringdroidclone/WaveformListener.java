/*
 * Callback interface a waveform view uses to report drags, flings, scrolls, zoom, long presses and
 * seek requests to its owner.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;

/**
 * Receives gesture events from a WaveformView.
 */
public interface WaveformListener {
    public void onDragStart(float dx);
    public void onFling(float velx);
    public boolean onScroll(float x, float dx, float dy);
    public void onDragEnd(float dx);
    public void onZoom(float dy);
    public void onLongPress(MotionEvent e);
    public void onSeekRequest(boolean absolute);
}
