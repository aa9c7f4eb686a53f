/*
 * Runnable that calls retry(-1) on the activity, which it reaches through the RetryTrigger's own
 * outer reference.
 */
package org.dorrolin.ringdroidclone;

class RetryRunnable implements Runnable {
    final RetryTrigger outer;
    RetryRunnable(RetryTrigger outer) {
        this.outer = outer;
    }
    public void run() {
        outer.outer.activity.retry(-1);
    }
}
