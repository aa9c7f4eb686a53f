/*
 * Runnable that reveals the edit activity's start marker by setting the flag that records its
 * visibility and restoring full opacity, so the reveal can be scheduled.
 */
package org.dorrolin.ringdroidclone;

class ShowStartHandleRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    ShowStartHandleRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        editActivity.startHandleVisible = true;
        // Marks the start handle visible and makes it fully opaque.
        editActivity.mStartMarker.setAlpha(255);
    }
}
