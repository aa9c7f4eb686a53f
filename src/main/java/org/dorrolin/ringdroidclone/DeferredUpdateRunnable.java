/*
 * Runs activity.updateDisplay when executed, so a display refresh can be posted as a Runnable
 * instead of being called directly.
 */
package org.dorrolin.ringdroidclone;

class DeferredUpdateRunnable implements Runnable {
    final RingdroidEditActivity activity;

    DeferredUpdateRunnable(RingdroidEditActivity that) {
        activity = that;
    }
    @Override
    public void run() {
        activity.updateDisplay();
    }
};
