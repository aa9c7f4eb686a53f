/*
 * Reaches the activity through the click listener it holds and makes it load its current file when
 * run.
 */
package org.dorrolin.ringdroidclone;

class LoadFileRunnable implements Runnable {
    LoadFileRunnable(FileItemClickListener updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // The display state is read when this runs, not when the runnable was created.
        updater.activity.loadFromFile(updater.activity.mFilename);
    }

    final FileItemClickListener updater;
}
