/*
 * Posted after a seek ends to resume playback on the edit activity by passing -1 to startPlayback.
 */
package org.dorrolin.ringdroidclone;

class DelayedCloseTask implements Runnable {
    final PlaybackSeekListener owner;

    DelayedCloseTask(PlaybackSeekListener playbackSeekListener) {
        this.owner = playbackSeekListener;
    }

    @Override
    public void run() {
        this.owner.editActivity.startPlayback(-1);
    }
}
