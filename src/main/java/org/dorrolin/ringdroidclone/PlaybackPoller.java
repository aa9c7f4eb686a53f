/*
 * Retries starting playback every 500 ms on the activity's handler until the player exists and
 * tryStartPlayback succeeds; each repost first removes this runnable, so at most one copy is
 * pending.
 */
package org.dorrolin.ringdroidclone;

class PlaybackPoller implements Runnable {

    final PlayerLoadTask owner;

    PlaybackPoller(PlayerLoadTask owner) {
        this.owner = owner;
    }

    public void run() {
        if( owner.activity.mPlayer == null ) {
            owner.activity.mHandler.removeCallbacks(this);
            owner.activity.mHandler.postDelayed(this, 500);
            return;
        }
        boolean ret = (owner.activity.tryStartPlayback());
        if( !ret ) {
            owner.activity.mHandler.removeCallbacks(this);
            owner.activity.mHandler.postDelayed(this, 500);
        }
    }
};
