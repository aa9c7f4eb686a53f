/*
 * Runnable that calls the edit activity's runWhenReady with a null argument when run.
 */
package org.dorrolin.ringdroidclone;

class EditActivityPostRunnable implements Runnable {
    final RingdroidEditActivity activity;

    EditActivityPostRunnable(RingdroidEditActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.runWhenReady(null);
    }
}
