/*
 * Handles a choice in a dialog backed by a SimpleAdapter of feed entries, starting a new
 * FeedDownloadTask for the url of the chosen entry.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.HashMap;

class FeedUrlChoiceListener implements DialogInterface.OnClickListener
{
  private final DownloadActivity downloadActivity;
  private final SimpleAdapter adapter;
  FeedUrlChoiceListener(DownloadActivity downloadActivity,SimpleAdapter adapter) { this.downloadActivity=downloadActivity; this.adapter = adapter; }

  /**
   * Each item is a map whose url entry is shown in a toast and then downloaded in the background.
   */
  public void onClick(DialogInterface dialog,int i)
  {
    // The adapter's items must be string maps with a url key; any other item type makes this cast
    // throw.
    HashMap<String,String> item = (HashMap<String,String>) adapter.getItem(i);
    String url = item.get("url");
    Toast.makeText(downloadActivity,"URL = "+url,Toast.LENGTH_SHORT).show();
    FeedDownloadTask task = new FeedDownloadTask(downloadActivity);
    task.execute(new String[] { url });
  }
}
