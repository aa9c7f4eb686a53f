/*
 * Throttles the parser's progress callbacks, scales each fraction to the owner's bar and forwards
 * it through the task's onFeedProgress, switching the bar to indeterminate when the value drops.
 * It shares currentIndex with the task, which resets it to -1 before each URL.
 */
package org.dorrolin.ringdroidclone;

class FeedProgressListener implements app.podcast.ProgressListener {
    final FeedDownloadTask outer;

    FeedProgressListener(FeedDownloadTask in) {
        this.outer = in;
    }

    @Override
    public boolean onProgress(double fractionComplete) {
        long now = System.currentTimeMillis();
        // Limits UI updates to at most one per 100 ms.
        if ((now - outer.owner.lastRefreshTime) > 100) {
            double maxProg = outer.owner.mProgressBar.getMax();
            // The fraction is scaled to the bar's maximum, so 0.25 of 1000 gives 250.
            int progress = (int) (maxProg * fractionComplete);

            // Now, call back to the UI task.
            outer.owner.lastRefreshTime = now;

            outer.onFeedProgress(progress);
            // If progress moves backwards, the bar switches to indeterminate and stays that way.
            if(outer.currentIndex > progress ) {
                if( !outer.owner.mProgressBar.isIndeterminate() ) {
                    outer.owner.mProgressBar.setIndeterminate(true);
                }
            }
            // Stored even when lower, so after a backward jump the next comparison starts from the
            // new value.
            outer.currentIndex = progress;
        }
        // Returns feedsLoading on every call, whether or not this call was throttled.
        return outer.owner.feedsLoading;
    }
}
