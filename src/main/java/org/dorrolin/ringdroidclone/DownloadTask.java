/*
 * Guesses a podcast item's data URL off the UI thread. Back on the UI thread, it either reports
 * that no URL was found, refreshes the list when the file is already on disk, or starts a media
 * download. The guessed URL is written to the item's "data" column only when no filename was
 * given. A started download gets a progress entry of 0 under downloadId and is added to the
 * owner's running tasks.
 */
package org.dorrolin.ringdroidclone;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.podcast.UrlGuesser;

import java.io.File;

/**
 * Resolves a data URL from the item URL in the background, then starts MediaDownloadTask on the UI
 * thread.
 */
class DownloadTask extends AsyncTask<String,Void,String> 
{
  private final PodcastItemClickListener owner;  
  private final String filename;
  private final long rowId;
  private final ProgressBar progressBar;
  private final long downloadId; 
  private final int index;
  DownloadTask(PodcastItemClickListener owner,String filename,long rowId,ProgressBar progressBar,long downloadId,int index) 
  {
    this.owner = owner;
    this.filename = filename;
    this.rowId = rowId; 
    this.progressBar = progressBar;
    this.downloadId = downloadId;
    this.index = index;
  }

  /**
   * Set in the background by guessUrl and read in handleUrlResult; onPostExecute runs after
   * doInBackground, so the value is in place by then.
   */
  String originalUrl;

  @Override
  protected String doInBackground(String ...params)
  {
    return guessUrl(params);
  }

  @Override
  protected void onPostExecute(String url)
  {
    handleUrlResult(url);
  }

  protected String guessUrl(String ...params)
  {
    // params[0] is the item URL; it is kept as originalUrl and later passed to the media download
    // next to the guessed URL.
    String url = UrlGuesser.guessUrl(params[0]);
    originalUrl = params[0];
    Log.d("DownloadActivity","XXX guessed url = "+url);
    return url;
  }
  
  protected void handleUrlResult(String url)
  {
    if (url==null)
    {
      Toast.makeText(owner.owner, R.string.download_not_found_data_url, Toast.LENGTH_SHORT).show();
    }
    else
    {
      // With no filename given, the guessed URL is saved to the item row; if the file it maps to
      // already exists, the list cursor is requeried and no download starts.
      if (filename==null)
      {
	ContentValues values = new ContentValues();
	values.put("data",url);
	owner.owner.podcastDb.updateItem(rowId,values);
	String filename = DownloadActivity.getDownloadFileName(owner.owner,url,null,owner.owner.downloadDir,true);
	if (filename != null)
	{
	  File file = new File(filename);
	  if (file.exists())
	    {
	      owner.owner.mCursor = owner.owner.podcastDb.queryItemsByGroup(owner.owner.currentGroupId);
	      owner.owner.mAdapter.changeCursor(owner.owner.mCursor);
	      owner.owner.mAdapter.notifyDataSetChanged();
	      return;
	    }
	}
      }
      
      progressBar.setVisibility(View.VISIBLE);
      owner.owner.mProgress.put(downloadId,0);
      MediaDownloadTask dto = new MediaDownloadTask(owner.owner);
      // Arguments in order: guessed URL, item URL, download directory, download id and list index
      // as strings, then an empty string.
      dto.execute(new String[] { url, originalUrl, owner.owner.downloadDir, ""+downloadId, ""+index, "" });
      owner.owner.runningTasks.add(dto);
    }
  }
};
