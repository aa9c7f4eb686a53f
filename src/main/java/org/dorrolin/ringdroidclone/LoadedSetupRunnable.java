/*
 * Restores the edit screen once a file has loaded: mFocusView takes focus with the keyboard
 * hidden, the waveform gets the given start position and the density, the layout is adjusted, and
 * finishSetup runs last.
 */
package org.dorrolin.ringdroidclone;

class LoadedSetupRunnable implements Runnable {
    final RingdroidEditActivity activity;
    final int startPos;

    LoadedSetupRunnable(RingdroidEditActivity that, int start) {
        activity = that;
        startPos = start;
    }
    @Override
    public void run() {
        {
            activity.mFocusView.requestFocus();
            activity.hideKeyboard(activity.mFocusView);
            activity.mWaveformView.setStartPosition(startPos);
            activity.mWaveformView.setDensity(activity.mDensity);
            activity.adjustLayout(true);
        }
        activity.finishSetup();
    }
}
