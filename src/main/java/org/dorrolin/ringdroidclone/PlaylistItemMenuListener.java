/*
 * Applies the popup choice to the playlist: it either deletes the row or swaps it with a
 * neighbour, and keeps the activity's mFileIndex on the same file. After any action it notifies
 * the adapter, clears cachedSelection, and rechecks the list row if mFileIndex moved.
 */
package org.dorrolin.ringdroidclone;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.io.File;

class PlaylistItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlaylistItemClickListener outer;
    PlaylistItemMenuListener(PlaylistItemClickListener outer) {
        this.outer = outer;
    }
    public boolean onMenuItemClick(MenuItem item) {
        boolean actionDone = false;
        // Saved so the list's checked row is updated only when an action actually shifted
        // mFileIndex.
        int previousSelection = outer.outer.activity.mFileIndex;
        switch (item.getItemId()) {
            case 5:
                // Remove this file from playlist
                outer.outer.activity.playlistAdapter.remove(outer.file);
                // Deleting a row above the current file moves that file up one place; for example,
                // removing row 2 while mFileIndex is 4 leaves mFileIndex at 3. The menu never
                // offers deletion of the current row itself.
                if (outer.outer.activity.mFileIndex > outer.index) {
                    outer.outer.activity.mFileIndex--;
                }
                actionDone = true;
                break;
            case 6:
                // Move this file up
                if (outer.outer.activity.mFileIndex == outer.index) {
                    outer.outer.activity.mFileIndex--;
                } else if (outer.index-1 == outer.outer.activity.mFileIndex) {
                    outer.outer.activity.mFileIndex++;
                }
                {
                    // The row above is removed and reinserted at index, which after the removal is
                    // the slot just below the moved row; for example, A and B at rows 3 and 4 with
                    // index 4 become B, A.
                    File moveFile = (File) outer.outer.getItem(outer.index-1);
                    outer.outer.activity.playlistAdapter.remove(moveFile);
                    outer.outer.activity.playlistAdapter.insert(moveFile, outer.index);
                }
                actionDone = true;
                break;
            case 7:
                // Move this file down
                if (outer.outer.activity.mFileIndex == outer.index) {
                    outer.outer.activity.mFileIndex++;
                } else if (outer.index+1 == outer.outer.activity.mFileIndex) {
                    outer.outer.activity.mFileIndex--;
                }
                {
                    // Here the row below is removed and reinserted at index, which places it above
                    // the moved row; for example, index 3 with A and B at rows 3 and 4 yields B,
                    // A.
                    File moveFile = (File) outer.outer.getItem(outer.index+1);
                    outer.outer.activity.playlistAdapter.remove(moveFile);
                    outer.outer.activity.playlistAdapter.insert(moveFile, outer.index);
                }
                actionDone = true;
        }
        if (actionDone) {
            outer.outer.activity.playlistAdapter.notifyDataSetChanged();
            outer.outer.activity.cachedSelection = null;
            // Update selection state
            if (previousSelection != outer.outer.activity.mFileIndex) {
                outer.listView.setItemChecked(outer.outer.activity.mFileIndex, true);
            }
        }
        // The click is reported as handled even when the id matches no case.
        return true;
    }    
}
