package org.dorrolin.ringdroidclone;

class RefreshRunnable2 implements Runnable {
    RefreshRunnable2(DisplayUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // The display state is read when this runs, not when the runnable was created.
        updater.activity.refreshDisplay(updater.activity.displayState);
    }

    final DisplayUpdater updater;
}
