/*
 * Runnable that re-applies the edit activity's first caption through updateCaption with false,
 * reaching the activity through the watcher it was built with.
 */
package org.dorrolin.ringdroidclone;

/**
 * Shows a transcript edit once typing pauses.
 */
class SubtitleUpdateTask implements Runnable {
    final SubtitleTextWatcher watcher;

    SubtitleUpdateTask(SubtitleTextWatcher watcher) {
        this.watcher = watcher;
    }

    public void run() {
        RingdroidEditActivity activity = watcher.editActivity;
        // Nothing happens until a subtitle is loaded and it has a caption at index 0; no other
        // caption is touched here.
        if (activity.mSubtitle != null && activity.mSubtitle.getCaption(0) != null) {
            activity.updateCaption(activity.mSubtitle.getCaption(0), false);
        }
    }
}
