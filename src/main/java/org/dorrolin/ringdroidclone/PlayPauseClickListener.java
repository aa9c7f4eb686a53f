/*
 * Toggles playback: pauses when playing, otherwise starts from position -1; clicks before mPlayer
 * exists are ignored.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;

    PlayPauseClickListener(RingdroidEditActivity o) {
        owner = o;
    }

    public void onClick(View sender) {
        if (owner.mPlayer == null) {
            // Not initialized yet
            return;
        }
        if (owner.mIsPlaying) {
            owner.handlePause(true);
        } else {
            owner.startPlayback(-1);
        }
    }
}
