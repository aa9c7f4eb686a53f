/*
 * Runnable that refreshes the edit activity by calling updateDisplay, so a redraw can be posted.
 */
package org.dorrolin.ringdroidclone;

class EditActivityRefreshRunnable implements Runnable {
    final RingdroidEditActivity activity;

    EditActivityRefreshRunnable(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateDisplay();
    }
}
