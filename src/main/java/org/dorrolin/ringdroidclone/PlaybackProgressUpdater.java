/*
 * Polls playback progress on the edit activity's handler. While no player exists, or when
 * updatePlayback returns false, it removes any queued copy of itself and posts itself again 500 ms
 * later. A true result posts nothing here.
 */
package org.dorrolin.ringdroidclone;

class PlaybackProgressUpdater implements Runnable {
    final RingdroidEditActivity editActivity;

    PlaybackProgressUpdater(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }

    @Override
    public void run() {
        if(editActivity.mPlayer == null) {
            editActivity.mHandler.removeCallbacks(this);
            editActivity.mHandler.postDelayed(this, 500);
            return;
        }

        boolean ret = editActivity.updatePlayback();

        if(!ret) {
            editActivity.mHandler.removeCallbacks(this);
            editActivity.mHandler.postDelayed(this, 500);
        }
    }
}
