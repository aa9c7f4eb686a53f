package org.dorrolin.ringdroidclone;

import android.view.MenuItem;
import android.widget.PopupMenu;

import java.io.File;

/**
 * Handles the playlist popup menu: id 5 removes, 6 moves up, 7 moves down, matching the ids
 * PlaylistItemClickListener adds.
 */
class PlaylistItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final PlaylistItemClickListener outer;
    PlaylistItemMenuListener(PlaylistItemClickListener outer) {
        this.outer = outer;
    }
    public boolean onMenuItemClick(MenuItem item) {
        boolean actionDone = false;
        // Saved so the checked row is only updated when the action shifted the selected position.
        int previousSelection = outer.outer.selectActivity.selectedPosition;
        switch (item.getItemId()) {
            case 5:
                // Remove this file from playlist
                outer.outer.selectActivity.playlistAdapter.remove(outer.file);
                // Rows after the removed one shift up by one, so a later selection index is
                // lowered to stay on its file. The selected row itself is never offered for
                // removal.
                if (outer.outer.selectActivity.selectedPosition > outer.index) {
                    outer.outer.selectActivity.selectedPosition--;
                }
                actionDone = true;
                break;
            case 6:
                // Move this file up
                if (outer.outer.selectActivity.selectedPosition == outer.index) {
                    outer.outer.selectActivity.selectedPosition--;
                } else if (outer.index-1 == outer.outer.selectActivity.selectedPosition) {
                    outer.outer.selectActivity.selectedPosition++;
                }
                {
                    // The swap takes the neighbour above and reinserts it at index. Example: index
                    // 2 moves row 1 to position 2, so the clicked file ends at 1.
                    File moveFile = (File) outer.outer.getItem(outer.index-1);
                    outer.outer.selectActivity.playlistAdapter.remove(moveFile);
                    outer.outer.selectActivity.playlistAdapter.insert(moveFile, outer.index);
                }
                actionDone = true;
                break;
            case 7:
                // Move this file down
                if (outer.outer.selectActivity.selectedPosition == outer.index) {
                    outer.outer.selectActivity.selectedPosition++;
                } else if (outer.index+1 == outer.outer.selectActivity.selectedPosition) {
                    outer.outer.selectActivity.selectedPosition--;
                }
                {
                    // The neighbour below is removed and reinserted at index, so the clicked file
                    // ends at index+1.
                    File moveFile = (File) outer.outer.getItem(outer.index+1);
                    outer.outer.selectActivity.playlistAdapter.remove(moveFile);
                    outer.outer.selectActivity.playlistAdapter.insert(moveFile, outer.index);
                }
                actionDone = true;
        }
        if (actionDone) {
            outer.outer.selectActivity.playlistAdapter.notifyDataSetChanged();
            // The cached selection is dropped because row positions may have changed.
            outer.outer.selectActivity.cachedSelection = null;
            // Update selection state
            if (previousSelection != outer.outer.selectActivity.selectedPosition) {
                outer.listView.setItemChecked(outer.outer.selectActivity.selectedPosition, true);
            }
        }
        // Always true, so the click counts as handled even for an unknown id.
        return true;
    }    
}
