/*
 * Closes the given edit activity when run, so finishing can be posted as a Runnable.
 */
package org.dorrolin.ringdroidclone;

class FinishRunnable implements Runnable {
    FinishRunnable(RingdroidEditActivity activity) {
        this.activity = activity;
    }
    public void run(){
        activity.finish();
    }

    final RingdroidEditActivity activity;
}
