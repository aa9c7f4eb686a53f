/*
 * Handles a tap on a channel row. All column values are read from the tapped row before
 * switchChannel replaces the list's cursor. The row's title, stripped of HTML, then becomes
 * currentAuthor, which names the folder for that channel's downloads.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles a tap on a channel row: reads its _id, link and title, points the refresh button at
 * that link and switches to the row's channel.
 */
class ChannelItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadActivity download;

    ChannelItemClickListener(DownloadActivity download) {
        this.download = download;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // A cursor adapter's item is its cursor moved to this row, so the reads below come from
        // the tapped channel.
        Cursor c = (Cursor) listView.getItemAtPosition(position);
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
        // columns.
        int dataIndex = c.getColumnIndexOrThrow("_id");
        long group_id = c.getLong(dataIndex);
        dataIndex = c.getColumnIndexOrThrow("link");
        String url = c.getString(dataIndex);
        dataIndex = c.getColumnIndexOrThrow("title");
        String title = c.getString(dataIndex);
        // The refresh button, which the channel list hides, is shown again at full opacity (255 on
        // the 0–255 scale) and set to reload this feed's address.
        download.refreshButton.setVisibility(View.VISIBLE);
        download.refreshButton.setOnClickListener(new UrlClickListener(this,url));
        download.refreshButton.setAlpha(255);

        // This swaps in the episode list; the tapped cursor is not used after this call.
        download.switchChannel(group_id,false);

        // Set after the switch; getDownloadFileName uses it as the subfolder for this channel's
        // media.
        download.currentAuthor = download.stripHtml(title);

    }
}
