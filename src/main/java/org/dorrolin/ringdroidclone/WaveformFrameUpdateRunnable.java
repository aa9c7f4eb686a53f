/*
 * Loop that moves the edit activity's cursor and seek position to the current frame, then reposts
 * the activity's frameUpdater after 500 ms.
 */
package org.dorrolin.ringdroidclone;

class WaveformFrameUpdateRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    WaveformFrameUpdateRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        int pos = editActivity.getCurrentFrame();

        editActivity.setCursorPosition(pos);
        editActivity.updateSeekPosition(pos);

        // This reposts the frameUpdater field, not this object, so the loop is stopped by removing
        // callbacks for that field.
        editActivity.mHandler.postDelayed(editActivity.frameUpdater, 500);
    }
}
