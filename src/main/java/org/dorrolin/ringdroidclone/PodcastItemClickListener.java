/*
 * Reacts to a tap in the download list. It reads the row's media URL, page link and id from the
 * cursor and derives the local file name. Then, in this order, it starts a download when the file
 * is missing, fetches a subtitle when the source has one and it is missing, and opens the editor
 * when the media is already on disk. Running downloads are tracked in the owner's mProgress map
 * keyed by the adapter id, and media downloads are also added to its runningTasks. Links that are
 * not direct media go through DownloadTask first to find the media URL.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import java.io.File;

/**
 * Handles a tap on a download list row: starts the media download if needed, fetches a matching
 * subtitle file, and opens the editor when the media is already on disk.
 */
class PodcastItemClickListener implements AdapterView.OnItemClickListener {

  /**
   * The owner supplies the download folder, the file-name rule, the progress map, the task list,
   * replaceExtension and openEditor.
   */
  PodcastItemClickListener(DownloadActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onItemClick(final AdapterView parent, final View view,
                              int position, final long id) {
    // getItemAtPosition returns the adapter's Cursor already moved to the tapped row, so the
    // column reads below refer to that row.
    Cursor c = (Cursor) parent.getItemAtPosition(position);
    // getColumnIndexOrThrow throws if the cursor lacks the "data", "link" or "_id" column.
    int column_index = c.getColumnIndexOrThrow("data");
    final String url = c.getString(column_index);
    column_index = c.getColumnIndexOrThrow("link");
    final String link = c.getString(column_index);
    column_index = c.getColumnIndexOrThrow("_id");
    // data_id, the row's "_id" value, goes only to DownloadTask. The id parameter is what keys
    // mProgress and is passed to the other tasks.
    final long data_id = c.getLong(column_index);
    // The name may be null, which is checked below. A null name still allows a download, but it
    // skips the subtitle step and the editor.
    final String filename = DownloadActivity.getDownloadFileName(owner, url, link, owner.downloadDir, true);
    File file;
    if (filename != null) {
      // file is null exactly when filename is null, and every later use of file is guarded by a
      // filename check first.
      file = new File(filename);
    } else
      file = null;
    // A download starts only when no local file exists and this row id is not yet in mProgress, so
    // repeated taps do not start a second one.
    if ((filename == null || !file.exists()) && !owner.mProgress.containsKey(new Long(id))) {
      final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressbar);
      boolean ok_media_url = false;
      // Only URLs ending in .mp3 or .mp4, or naming an .mp4 with an apikey query, are downloaded
      // directly.
      if (url.endsWith(".mp3") || url.endsWith(".mp4")) {
        ok_media_url = true;
      } else if (url.contains(".mp4?apikey=")) {
        ok_media_url = true;
      }
      if (!ok_media_url) { // link page. get media URL
        // DownloadTask receives this listener and the row's data so it can carry on once it finds
        // the media URL. The return also skips the subtitle and editor steps for this tap.
        AsyncTask<String, Void, String> getMediaUrl = new DownloadTask(this, filename, data_id, progress, id, position);
        getMediaUrl.execute(url);
        return;
      }

      progress.setVisibility(View.VISIBLE);
      // Recording the row id here is what makes the duplicate check above hold on the next tap.
      owner.mProgress.put(new Long(id), View.VISIBLE);
      MediaDownloadTask task = new MediaDownloadTask(owner);
      // The referer is sent as an empty string.
      String referer = "";
      // Task arguments are all strings, so the id and position are turned into text. The order is
      // url, link, folder, id, position, referer.
      task.execute(url, link, owner.downloadDir, "" + id, "" + position, referer);
      owner.runningTasks.add(task);
    }
    // This step runs even while the media is still downloading, because it needs only the derived
    // file name and the link.
    if (filename != null && link != null) {
      String subtitle_file;
      // The subtitle extension depends on the source, and a fetch starts only when that subtitle
      // file is not on disk yet.
      if (link.toLowerCase().contains("tedtalks_") || link.contains("ted.com")) {
        subtitle_file = owner.replaceExtension(filename, ".srt");

        if (!(new File(subtitle_file)).exists()) {
          DownloadSubtitleTask task = new DownloadSubtitleTask(owner);
          // From API 11 execute() runs tasks one at a time, so the thread pool lets the subtitle
          // fetch run alongside the media download.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                link, subtitle_file, "" + id, "" + position);
          else
            task.execute(link, subtitle_file, "" + id, "" + position);
        }
      } else if (link.contains("voanews.com/") || link.toLowerCase().contains("storynory")) {
        subtitle_file = owner.replaceExtension(filename, ".txt");
        if (!(new File(subtitle_file)).exists()) {
          DownloadSubtitleTask task = new DownloadSubtitleTask(owner);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                link, subtitle_file, "" + id, "" + position);
          else
            task.execute(link, subtitle_file, "" + id, "" + position);
        }
      } else if (link.contains("youtu")) {
        subtitle_file = owner.replaceExtension(filename, ".srt");
        if (!(new File(subtitle_file)).exists()) {
          DownloadSubtitleTask task = new DownloadSubtitleTask(owner);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                link, subtitle_file, "" + id, "" + position);
          else
            task.execute(link, subtitle_file, "" + id, "" + position);
        }
      } else if (url.contains("big/studentnews")) {
        // This source fetches its subtitle from the media url, not from link.
        subtitle_file = owner.replaceExtension(filename, ".scc");

        if (!(new File(subtitle_file)).exists()) {
          DownloadSubtitleTask task = new DownloadSubtitleTask(owner);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                url, subtitle_file, "" + id, "" + position);
          else
            task.execute(url, subtitle_file, "" + id, "" + position);
        }
      } else {
        Log.d("DownloadActivity", "no subtitle fetcher for link = " + url);
      }
    }
    // A download started above finishes later, so the editor opens here only for media already on
    // disk.
    if (filename != null && file.exists()) {
      owner.openEditor(position, filename);
    }
  }

  /**
   * The download screen whose state this listener reads and changes.
   */
  final DownloadActivity owner;
}
