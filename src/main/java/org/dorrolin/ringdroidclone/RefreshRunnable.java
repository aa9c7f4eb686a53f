package org.dorrolin.ringdroidclone;

class RefreshRunnable implements Runnable {
    final RingdroidEditActivity activity;

    RefreshRunnable(RingdroidEditActivity that) {
        activity = that;
    }

    @Override
    public void run() {
        // Both selection handles are moved by the same mOffset.
        activity.updateStartHandle(activity.mOffset);
        activity.updateEndHandle(activity.mOffset);
    }
}
