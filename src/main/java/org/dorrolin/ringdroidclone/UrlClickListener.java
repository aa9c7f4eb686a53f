package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.Toast;

class UrlClickListener implements View.OnClickListener {

        UrlClickListener(ChannelItemClickListener owner, String url) {
          this.owner = owner;
          this.url = url;
        }

        @Override
        public void onClick(View view) {
          // Clicks are ignored while feeds are loading; otherwise each click starts a new
          // FeedDownloadTask for this url.
          if (owner.download.feedsLoading)
            return;
          // download task
          FeedDownloadTask task = new FeedDownloadTask(owner.download);
          task.execute(url);
          Toast.makeText(owner.download, "URL = " + url, Toast.LENGTH_SHORT).show();
        }

        final ChannelItemClickListener owner;
        final String url;
      }
