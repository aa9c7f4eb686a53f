/*
 * Runs on the owner's handler after a delay, removes any of its own posts still queued there, then
 * calls onSurfaceReady.
 */
package org.dorrolin.ringdroidclone;

class DelayedStartRunnable implements Runnable {
    final SurfaceCallback owner;

    DelayedStartRunnable(SurfaceCallback o) {
        owner = o;
    }

    public void run() {
        owner.owner.mHandler.removeCallbacks(this);
        owner.owner.onSurfaceReady();
    }
}
