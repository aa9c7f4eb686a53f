/*
 * Runnable that clears the select activity's suppressClicks flag, so clicks that the flag blocks
 * are handled again.
 */
package org.dorrolin.ringdroidclone;

class ResetFlagRunnable implements Runnable {
    final RingdroidSelectActivity selectActivity;
    ResetFlagRunnable(RingdroidSelectActivity selectActivity) {
        this.selectActivity = selectActivity;
    }
    public void run() {
        selectActivity.suppressClicks = false;
    }
}
