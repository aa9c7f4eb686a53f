/*
 * Downloads and parses one or more feed URLs into the owner's podcast database on a background
 * thread, choosing a parser for each URL and adding up the item counts that updateFeed returns.
 * Parser progress arrives through FeedProgressListener, which reads and writes currentIndex and
 * the owner's lastRefreshTime and calls onFeedProgress, so the bar is updated on the UI thread
 * through publishProgress. onPreExecute sets the loading flag that the listener hands back.
 * onPostExecute shows the count, resets the bar and switches back to the current group.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import app.podcast.FeedParser;
import app.podcast.YoutubeFeedParser;

/**
 * Refreshes feeds in the background; feedsLoading stays true from onPreExecute until the task
 * finishes or is cancelled.
 */
public class FeedDownloadTask extends AsyncTask<String, Integer, Integer>
{
    final DownloadActivity owner;
    /**
     * Last scaled progress value the listener saw, shared with FeedProgressListener; -1 means none
     * yet, so the first value of a feed never counts as going backwards.
     */
    int currentIndex = -1;

    public FeedDownloadTask(DownloadActivity activity) {
        owner = activity;
    }

    final app.podcast.ProgressListener listener = new FeedProgressListener(this);

    protected Integer doInBackground(String... urls) {
        owner.podcastDb.open();
        int total = 0;
        for (int i = 0; i < urls.length; i++) {
            // Reset before each URL is parsed.
            currentIndex = -1;
            FeedParser podcast;
            String url = urls[i];

            // Only a URL containing "youtube.com/" after its first character gets the YouTube
            // parser.
            if(url.indexOf("youtube.com/") > 0)
                podcast = new YoutubeFeedParser();
            else
                podcast = new FeedParser();
            podcast.setProgressListener(listener);
            // Each new feed starts with a determinate bar, undoing any switch to indeterminate
            // made by the listener during the previous feed; this is posted because views may only
            // be touched on the UI thread.
            owner.runOnUiThread(() -> owner.mProgressBar.setIndeterminate(false));

            total += podcast.updateFeed(owner.podcastDb, url, 600);
        }
        return total;
    }

    /** Publishes feed reading progress from the parser's listener. */
    void onFeedProgress(int value) {
        publishProgress(value);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        owner.mProgressBar.setProgress(values[0]);
        owner.mProgressBar.invalidate();
    }

    @Override
    protected void onCancelled() {
        owner.feedsLoading = false;
    }

    // ダウンロードが終わった時, ダウンロードしたアイテム数をトーストで表示する
    protected void onPostExecute(Integer nDownloaded) {
        owner.refreshButton.setAlpha(255);
        // The color filter is cleared only when at least one item came in.
        if(nDownloaded > 0)
            owner.refreshButton.clearColorFilter();

        String template = owner.getResources().
                getString(R.string.download_n_items);
        String title = String.format(template, nDownloaded);
        // A count of zero or less shows the failure message instead of the count.
        if(nDownloaded <= 0) {
            title = owner.getResources().
                    getString(R.string.download_failed);
        }
        Toast t = Toast.makeText(owner,
                title, Toast.LENGTH_SHORT);
        t.show();

        owner.mProgressBar.setIndeterminate(false);
        owner.mProgressBar.setProgress(0);
        owner.mProgressBar.setVisibility(View.GONE);
        owner.feedsLoading = false;
        // Called only after feedsLoading has been cleared.
        owner.switchChannel(owner.currentGroupId, true);
    }

    protected void onPreExecute() {
        // Dims the refresh button to half alpha (128 of 255) while loading.
        owner.refreshButton.setAlpha(128);
        // Setting -1 lets the listener's first progress call pass its 100 ms throttle at once.
        owner.lastRefreshTime = -1;
        owner.feedsLoading = true;
        owner.mProgressBar.setVisibility(View.VISIBLE);
    }

}
