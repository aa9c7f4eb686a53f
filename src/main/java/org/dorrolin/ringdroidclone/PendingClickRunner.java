/*
 * Replays a deferred button press on the edit activity. Codes 1 to 3 click the matching action
 * button, and any other value clicks nothing.
 */
package org.dorrolin.ringdroidclone;

class PendingClickRunner implements Runnable {
    final RingdroidEditActivity editActivity;

    PendingClickRunner(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void run() {
        if (this.editActivity.pendingClick == 1) {
            this.editActivity.firstActionButton.performClick();
        } else if (this.editActivity.pendingClick == 2) {
            this.editActivity.secondActionButton.performClick();
        } else if (this.editActivity.pendingClick == 3) {
            this.editActivity.thirdActionButton.performClick();
        }
        // Resetting the code to 0 keeps a later run from repeating the same click.
        this.editActivity.pendingClick = 0;
    }
}
