package org.dorrolin.ringdroidclone;

/**
 * Runnable that makes the editing activity reload its file when run.
 */
class ReloadRunnable implements Runnable {
    final RingdroidEditActivity owner;
    ReloadRunnable(RingdroidEditActivity o) {
        this.owner = o;
    }
    public void run() {
        owner.reloadFile();
    }
}
