package org.dorrolin.ringdroidclone;

class RefreshRunnable2 implements Runnable {
    RefreshRunnable2(FileItemClickListener updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // The display state is read when this runs, not when the runnable was created.
        updater.activity.loadFromFile(updater.activity.mFilename);
    }

    final FileItemClickListener updater;
}
