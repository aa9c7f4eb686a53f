/*
 * Resolves a page URL to a media URL in the background and, when that works, starts a
 * MediaDownloadTask. resolveUrl asks UrlGuesser for the media URL and also fetches the page title,
 * storing sourceUrl and title in fields that onUrlResolved reads afterwards on the UI thread. A
 * null media URL shows a toast and dismisses the activity's progress dialog. Otherwise the dialog
 * is shown and the task is added to runningTasks.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.podcast.UrlGuesser;

class GuessUrlTask extends AsyncTask<String, Void, String> {
    final DownloadConfirmListener owner;
    String sourceUrl;
    String title;

    GuessUrlTask(DownloadConfirmListener o) {
        owner = o;
    }

    protected String doInBackground(String... urls) {
        return resolveUrl(urls);
    }

    protected void onPostExecute(String result) {
        onUrlResolved(result);
    }

    protected String resolveUrl(String... arg) {
        String url = UrlGuesser.guessUrl(arg[0]);
        sourceUrl = arg[0];
        Log.d("DownloadActivity", "XXX guessed url = " + url);
        title = Utils.fetchPageTitle(sourceUrl, "", null);
        Log.d("DownloadActivity", "XXX fetched title = " + title);
        return url;
    }

    protected void onUrlResolved(String url) {
        if (url == null) {
            Toast.makeText(owner.owner, R.string.download_not_found_data_url, Toast.LENGTH_SHORT)
                .show();
            owner.owner.progressDialog.dismiss();
            return;
        }
        // Key -1 marks this download in mProgress starting at 0, and the same value goes to the
        // task as a string id.
        Long id = Long.valueOf(-1);
        owner.owner.mProgressBar.setVisibility(View.VISIBLE);
        owner.owner.mProgress.put(id, 0);
        owner.owner.progressDialog.show();
        MediaDownloadTask task = new MediaDownloadTask(owner.owner);
        task.execute(new String[]{url, sourceUrl, owner.owner.downloadDir, ""+ id, 
                "-1", title});
        owner.owner.runningTasks.add(task);
    }
}
