package org.dorrolin.ringdroidclone;

class ProgressListener implements app.podcast.ProgressListener {
    final DownloadTask3 outer;

    ProgressListener(DownloadTask3 in) {
        this.outer = in;
    }

    @Override
    public boolean onProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        // Limits UI updates to at most one per 100 ms.
        if ((now - outer.activity.lastRefreshTime) > 100) {
            double maxProg = outer.activity.mProgressBar.getMax();
            // The fraction is scaled to the bar's maximum, so 0.25 of 1000 gives 250.
            int progress = (int) (maxProg * fractionComplete);

            // Now, call back to the UI task.
            outer.activity.lastRefreshTime = now;

            outer.publishProgress(new Integer[]{progress});
            // If progress moves backwards, the bar switches to indeterminate and stays that way.
            if(outer.currentIndex > progress ) {
                if( !outer.activity.mProgressBar.isIndeterminate() ) {
                    outer.activity.mProgressBar.setIndeterminate(true);
                }
            }
            outer.currentIndex = progress;
        }
        // Returns feedsLoading on every call, whether or not this call was throttled.
        return outer.activity.feedsLoading;
    }
}
