/*
 * Posts a RetryRunnable on the editor's main handler after delayMs, keeping the failed
 * PlayerLoadTask so that runnable can reach the activity.
 */
package org.dorrolin.ringdroidclone;

/**
 * Tries loading the player again, from the failed PlayerLoadTask, after a delay.
 */
class RetryTrigger {
    final PlayerLoadTask outer;

    RetryTrigger(PlayerLoadTask outer) {
        this.outer = outer;
    }

    void schedule(int delayMs) {
        outer.activity.mHandler.postDelayed(new RetryRunnable(this), delayMs);
    }
}
