/*
 * Downloads one media URL to a temporary file on a background thread, then on the UI thread either
 * hands the result to the activity's saveDownloadedFile or reports failure. Progress is kept per
 * download id in the activity's mProgress map and shown either in the list row at the given
 * position or, for a negative position, in the shared progress bar and dialog. The activity's
 * author is swapped during some downloads and restored in both onDownloadComplete and onCancelled.
 * The byte count is the only signal of success, with 0 meaning failure.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * params: [0] URL, [1] original URL, [2] parent directory, [3] download id, [4] list position
 * (negative means the progress bar and dialog are used), [5] title. The result is the byte count,
 * or 0 when the length check fails.
 */
public class MediaDownloadTask extends AsyncTask<String, Integer, Long> {

	final DownloadActivity activity;
	/**
	 * The final path and its .tmp partner are set in doInBackground and read in onDownloadComplete
	 * after the background work has returned.
	 */
	private String outputFile = null;
	private String tempFile = null;
	private String title = null;
	private String previousSource = null;

    private int position;
    private long lastUpdateTime = -1;
    /**
     * Key into activity.mProgress for this download in both display modes.
     */
    private Long downloadId;

    public MediaDownloadTask(DownloadActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Long doInBackground(String... params) {
        int count;
        long total = 0;
        tempFile = null;
        // Starts at 0 so that a failure before the length is read leaves total 0 equal to it,
        // which skips the temp file cleanup.
        long lengthofFile = 0;
        // All params are read by index outside the try, so fewer than six, or a non-numeric id or
        // position, throws before any network work.
        downloadId = Long.parseLong(params[3]);
        position = Integer.parseInt(params[4]);
        title = params[5];
        String parentdir = params[2];
        // The author is saved here and restored in onDownloadComplete after the temporary
        // "Youtube" value.
        previousSource = activity.currentAuthor;

        if (title != "" && position < 0) {
            if (params[0].contains("youtu")) {
                activity.currentAuthor = "Youtube";
            }
        }
        Log.d("DownloadActivity","XXX orig URL = " + params[1] + ", URL = " + params[0]);
        URL url;
        HttpURLConnection conn;
        InputStream input;
        OutputStream output;
        try {
            url = new URL(params[0]);
            // openConnection does not connect by itself; connect opens it so the response code can
            // be read.
            conn = (HttpURLConnection) url.openConnection();
            // start connection
            conn.connect();
            // A connection failure throws here into the catch; error statuses do not throw here
            // and only surface when the stream is opened below.
            int status = conn.getResponseCode();
            // Only one 301/302 hop is followed. The redirected connection is not connected
            // explicitly; reading its length connects it.
            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                    || status == HttpURLConnection.HTTP_MOVED_PERM) {
                // A missing Location header makes new URL(null) throw, which ends in the catch
                // with total 0.
                String location = conn.getHeaderField("Location");
                url = new URL(location);
                conn = (HttpURLConnection) url.openConnection();
                Log.d("DownloadActivity", "XXX redirect to URL = " + location);
            }
            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            lengthofFile = conn.getContentLength();
            // getContentLength returns -1 when the header is absent or too large for an int, which
            // is why the header is parsed again as a long.
            if (lengthofFile < 0) {
                try {
                    // If parsing fails, the length stays negative.
                    lengthofFile = Long.parseLong(conn.getHeaderField("Content-Length"));
                } catch (Exception e) {
                    // do nothing
                }
            }

            boolean makeunique = true;

            // Name fallbacks in order: both URLs, the download URL alone, then a fixed path.
            outputFile = DownloadActivity.getDownloadFileName(activity, params[0], params[1], parentdir, makeunique);

            if (outputFile == null) {
                outputFile = DownloadActivity.getDownloadFileName(activity, params[0], null, parentdir, makeunique);
                if (outputFile == null) {
                    outputFile = "/mnt/sdcard/_tmp_download_.bin";
                }
            }
            File testFile = new File(outputFile);
            File parentDir = testFile.getParentFile();
            // The parent directory is created first so that the FileOutputStream below can open
            // the temp file.
            if (parentDir.exists()==false) {
                parentDir.mkdirs();
            }
            // Data goes to a .tmp file; both paths are handed to saveDownloadedFile.
            tempFile = outputFile + ".tmp";

            // download the file
            Log.d("DownloadActivity", "XXX getDownloadFileName() = " + outputFile);
            // openStream makes a separate request to the possibly redirected URL; conn is used
            // only for the length.
            input = new BufferedInputStream(url.openStream());

            // Opened once the name is fixed, truncating any leftover .tmp file at that path.
            output = new FileOutputStream(tempFile);

            // Reads in 1 KB chunks; a read may return fewer bytes, and count is what gets added
            // and written.
            byte data[] = new byte[1024];
            lastUpdateTime = -1;

            while ((count = input.read(data)) != -1) {
                total += count;

                long currentTime = System.currentTimeMillis();
                // Progress is published at most every 100 ms, and only for a known length. Starting
                // at -1 makes the first chunk publish. Example: 512,000 of 1,024,000 bytes gives 50.
                if (currentTime - lastUpdateTime > 100 && lengthofFile > 0) {
                    // total is a long, so total * 100 stays exact well past 2 GB before the
                    // division.
                    int val = (int) (total * 100 / lengthofFile);
                    lastUpdateTime = currentTime;
                    publishProgress(val);
                }
                // On cancel the chunk just read is not written, and AsyncTask calls onCancelled
                // instead of onPostExecute.
                if (isCancelled()) {
                    break;
                } else {
                    // writing data to file
                    output.write(data, 0, count);
                }
            }
            output.flush();
            // closing streams
            output.close();
            input.close();
        } catch (Exception e) {
            Log.d("DownloadActivity", e.getClass() + "--" + e.getMessage());
            e.printStackTrace();
            // A transfer that breaks off fails, also when the server gave no length.
            total = 0;
        }

        // When the known length differs, the temp file is deleted and 0 is returned. With length
        // -1, any total of a transfer that ran to its end is accepted.
        if (total != lengthofFile && lengthofFile != -1) {
            File tempFile = new File(this.tempFile);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            Log.d("DownloadActivity", "XXX different file length !!");
            Log.d("DownloadActivity", "XXX total = " + total + ", lengthofFile = " + lengthofFile);
            total = 0;
        }
        return total;
    }

    /**
     * Updating progress bar
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // setting progress percentage
        updateProgress(values);

    }

    /**
     * After completing background task Dismiss the progress dialog
     */
    @Override
    protected void onPostExecute(Long result) {

        // Runs on the UI thread with the byte count; all follow-up work happens in
        // onDownloadComplete.
        onDownloadComplete(result);

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected void onCancelled() {
        // The progress entry is dropped and a temporary author restored, then either the list row
        // is redrawn or the dialog and bar are hidden.
        activity.mProgress.remove(downloadId);
        // Same condition as the swap in doInBackground, so the author is restored only when it may
        // have been replaced.
        if (title != "" && position < 0) {
            activity.currentAuthor = previousSource;
        }
        if (this.position >= 0) {
            activity.mAdapter.notifyDataSetChanged();
        }
        else {
            // Dialog mode hides both indicators; the bar's progress value is left as it was.
            activity.progressDialog.dismiss();
            activity.mProgressBar.setVisibility(View.GONE);
        }
    }
    protected void updateProgress(Integer... values) {
        int progress = values[0];
        // Recorded in both modes; onDownloadComplete and onCancelled remove the entry.
        activity.mProgress.put(downloadId, progress);
        if (this.position < 0) {
            activity.mProgressBar.setProgress(values[0]);
            activity.mProgressBar.invalidate();

            activity.progressDialog.setProgress(values[0]);
        }
        else {
            ListView list_view = activity.getListView();
            int first = list_view.getFirstVisiblePosition();

            int temp_position = this.position;
            // Only a visible row is redrawn, by rebinding its existing child view through getView.
            if (temp_position >= first && temp_position <= list_view.getLastVisiblePosition()) {
                // Child indexes count from the first visible row, so position 12 with first 10 is
                // child 2.
                View item = list_view.getChildAt(temp_position - first);
                activity.mAdapter.getView(this.position, item, list_view);
            }
        }
    }

    protected void onDownloadComplete(Long result) {
        String message;
        // Any positive count is success; 0 covers exceptions, length mismatches and empty
        // transfers.
        if (result > 0) {
            message = String.format(activity.getResources().getString(R.string.download_n_bytes), result);
        } else {
            message = activity.getResources().getString(R.string.download_failed);
        }
        Log.d("DownloadActivity", message);

        Toast.makeText(activity,
                message , Toast.LENGTH_SHORT)
                .show();
        if (result> 0) {
            // Receives both the final and the temporary path, because the data is still under the
            // .tmp name at this point.
            activity.saveDownloadedFile(downloadId.longValue(), position, outputFile, tempFile, result.longValue(), title);

            if (this.position >= 0) {
                // Row mode refreshes the whole list after saving, unlike the single-row redraws
                // during progress.
                activity.mAdapter.notifyDataSetChanged();
            }
        }


        // Restores the author saved at the start when it was temporarily replaced.
        if (title != "" && position < 0) {
            activity.currentAuthor = previousSource;
        }

        // Bar-and-dialog mode is reset on success and failure alike, ready for the next download.
        if (this.position < 0) {
            activity.mProgressBar.setIndeterminate(false);
            activity.mProgressBar.setProgress(0);
            activity.mProgressBar.setVisibility(View.GONE);
            activity.progressDialog.dismiss();
        }
        // The progress entry is removed on every completion, success or failure.
        activity.mProgress.remove(downloadId);
    }
}
