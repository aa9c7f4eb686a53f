package org.dorrolin.ringdroidclone;

/**
 * Retries every 500 ms until mPlayer exists and tryStartPlayback returns true. Calling
 * removeCallbacks first keeps at most one pending copy queued.
 */
class PlaybackPoller implements Runnable {

    final PlayerLoadTask owner;

    PlaybackPoller(PlayerLoadTask owner) {
        this.owner = owner;
    }

    public void run() {
        if( owner.editActivity.mPlayer == null ) {
            owner.editActivity.mHandler.removeCallbacks(this);
            owner.editActivity.mHandler.postDelayed(this, 500);
            return;
        }
        boolean ret = (owner.editActivity.tryStartPlayback());
        if( !ret ) {
            owner.editActivity.mHandler.removeCallbacks(this);
            owner.editActivity.mHandler.postDelayed(this, 500);
        }
    }
};
