/*
 * Runnable that sets the waveform view's mode, turning it on only when mode equals 1, and flags
 * the view for a redraw.
 */
package org.dorrolin.ringdroidclone;

class WaveformRedrawRunnable implements Runnable {
    final WaveformView waveformView;
    final int mode;
    WaveformRedrawRunnable(WaveformView waveformView, int mode) {
        this.waveformView = waveformView;
        this.mode = mode;
    }
    public void run() {
        waveformView.setMode(mode == 1);
        waveformView.redrawNeeded = true;
    }
}
