/*
 * Runnable that forwards a seek request to the waveform view's listener, passing the flag fixed at
 * construction, which WaveformListener calls absolute.
 */
package org.dorrolin.ringdroidclone;

class ListenerNotifyRunnable implements Runnable {
    final WaveformView waveformView;
    final boolean enable;
    ListenerNotifyRunnable(WaveformView waveformView, boolean enable) {
        this.waveformView = waveformView;
        this.enable = enable;
    }
    public void run() {
        waveformView.mListener.onSeekRequest(enable);
    }
}
