/*
 * Runnable that refreshes the edit activity's display when a handler runs it.
 */
package org.dorrolin.ringdroidclone;

class PeriodicUpdateRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    PeriodicUpdateRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        // Pending posts of this same runnable are removed first, so a burst of posts collapses
        // into this single update.
        editActivity.mHandler.removeCallbacks(this);
        editActivity.updateDisplay();
    }
}
