/*
 * Passes sound-file loading progress to the load task at most about every 100 ms and returns
 * mLoadingKeepGoing, so the loader can be told to stop.
 */
package org.dorrolin.ringdroidclone;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;

class SoundFileProgressListener implements ProgressListener {
    final LoadWaveformTask owner;

    SoundFileProgressListener(LoadWaveformTask o) {
        owner = o;
    }

    public boolean reportProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        if (now - owner.editActivity.mLoadingLastUpdateTime > 100) {
            // Scales the fraction to the seek bar's max with rounding: max 1000 at 0.4567 gives
            // 456.7 + 0.5, which is 457.
            int val = (int)(owner.editActivity.mProgressSeekBar.getMax() * fractionComplete + 0.5);
            owner.onScanProgress(val);
            owner.editActivity.mLoadingLastUpdateTime = now;
        }
        return owner.editActivity.mLoadingKeepGoing;
    }
}
