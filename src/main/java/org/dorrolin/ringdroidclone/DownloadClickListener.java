/*
 * Starts a FeedDownloadTask over the given URLs on each click, but ignores clicks while
 * activity.feedsLoading is set so downloads don't stack.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
	final DownloadActivity activity;
	final String[] urls;

	DownloadClickListener(DownloadActivity activity, String[] urls) {
		this.activity = activity;
		this.urls = urls;
	}
	public void onClick(View v) {
		if (activity.feedsLoading) {
			return;
		}

		FeedDownloadTask d = new FeedDownloadTask(activity);
		d.execute(urls);
	
	}
}
