/*
 * DownloadActivity posts this two seconds after a first back press it held back. When it runs, a
 * later press is again treated as the first.
 */
package org.dorrolin.ringdroidclone;

/**
 * Resets the flag so the next back press counts as the first one again.
 */
class ClearBackPressedRunnable implements Runnable {
	final DownloadActivity activity;

	ClearBackPressedRunnable(DownloadActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.backPressedOnce = false;
	}
}
