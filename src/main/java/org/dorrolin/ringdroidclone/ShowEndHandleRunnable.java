/*
 * Runnable that reveals the edit activity's end marker by setting the flag that records its
 * visibility and restoring full opacity, so the reveal can be scheduled.
 */
package org.dorrolin.ringdroidclone;

class ShowEndHandleRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    ShowEndHandleRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        editActivity.endHandleVisible = true;
        // Marks the end handle visible and makes it fully opaque.
        editActivity.mEndMarker.setAlpha(255);
    }
}
