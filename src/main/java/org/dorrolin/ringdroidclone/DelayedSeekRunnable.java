/*
 * Runnable that refreshes the edit activity's buttons by calling updateButtons each time a handler
 * runs it.
 */
package org.dorrolin.ringdroidclone;

class DelayedSeekRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    DelayedSeekRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        editActivity.updateButtons();
    }                
}
