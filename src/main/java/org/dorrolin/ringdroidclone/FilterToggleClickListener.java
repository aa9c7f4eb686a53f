/*
 * Switches the select screen between plain browsing and folder-filtered browsing when the filter
 * checkbox is clicked. A checked box turns filtering off and relists mPath; an unchecked box turns
 * it on and narrows the list to the nearest known media folder at or above mPath. Either way a
 * nonblank filter text is reapplied, selection mode ends and the list is registered again for the
 * context menu.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

import java.io.File;

class FilterToggleClickListener implements View.OnClickListener {
    final RingdroidSelectActivity owner;
    FilterToggleClickListener(RingdroidSelectActivity o) {
        this.owner = o;
    }
    public void onClick(View v) {
        if (owner.filterCheck.isChecked()) {
            owner.filterOn = false;
            owner.setPage(""+owner.viewMode);
            // Only view mode 0 with a remembered folder sends the listing back to that folder;
            // otherwise it stays at mPath.
            if ((owner.viewMode==0)&&(owner.currentFolder!=null)) {
                owner.mPath = new File(owner.currentFolder);
            }
            owner.listDirectory(owner.mPath);
			if (!owner.mFilter.getText().toString().trim().equals(""))
                owner.applyFilter(true);

        } else {
            owner.filterOn = true;

            File currentDir = owner.mPath;
            // Known folders are built on first use and then reused for later clicks.
            if (owner.mMediaFolders==null) {
                owner.mMediaFolders = owner.buildKnownDirs();
            }
            // go upwards until a known directory is found
            while ((currentDir != null) && (!owner.mMediaFolders.contains(currentDir))) {
                // For example, from /a/b/c with only /a known, the loop checks /a/b/c, then /a/b,
                // and stops at /a.
                currentDir = currentDir.getParentFile();
            }
            boolean lazyload = false;
            // If the climb passes the top with no match, currentDir is null and no folder filter
            // is set.
            if (currentDir != null) {
                //We found a known dir, filter it. (if we didn't already)
                String newfilter = currentDir.getPath();
                if (!newfilter.equals(owner.currentFolder)) {
                    owner.currentFolder = newfilter;
                    owner.applyFilter(true);
                    lazyload = true; // lazyload after setting pathfilter
                }
            }
            owner.setLazyLoad(lazyload);
            // The text filter is applied here only when no new folder filter was set; otherwise
            // applyFilter has already run above.
            if ((!lazyload) && (!owner.mFilter.getText().toString().trim().equals("")))
                owner.applyFilter(true);

            owner.updateViewMode(""+owner.viewMode, true);
        }

        owner.enableSelection(false);
        owner.registerForContextMenu(owner.getListView());
    }
}
