package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.Toast;

class UrlClickListener implements View.OnClickListener {

        UrlClickListener(DownloadItemClickListener3 owner, String url) {
          this.owner = owner;
          this.url = url;
        }

        @Override
        public void onClick(View view) {
          // Clicks are ignored while feeds are loading; otherwise each click starts a new
          // DownloadTask3 for this url.
          if (owner.download.feedsLoading)
            return;
          // download task
          DownloadTask3 task = new DownloadTask3(owner.download);
          task.execute(url);
          Toast.makeText(owner.download, "URL = " + url, Toast.LENGTH_SHORT).show();
        }

        final DownloadItemClickListener3 owner;
        final String url;
      }
