/*
 * Click handler that asks the recent-files activity to load its files, passing true to loadFiles.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class RecentFilesClickListener implements View.OnClickListener {
    final RecentFilesActivity recentFilesActivity;

    RecentFilesClickListener(RecentFilesActivity recentFilesActivity) {
        this.recentFilesActivity = recentFilesActivity;
    }

    @Override
    public void onClick(View view) {
        this.recentFilesActivity.loadFiles(true);
    }
}
