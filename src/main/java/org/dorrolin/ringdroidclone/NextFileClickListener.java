/*
 * Click handler that moves the editor to the next entry in mFiles, clamped at the last one. It
 * pauses playback, closes the dialog, resets the editor and reloads the new file once the activity
 * is ready.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

class NextFileClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;
    final AlertDialog dialog;

    NextFileClickListener(RingdroidEditActivity o, AlertDialog d) {
        owner = o;
        dialog = d;
    }
    public void onClick(View sender) {
        int prev = owner.mFileIndex;
        owner.mFileIndex++;
        if(owner.mFileIndex >= owner.mFiles.size()){ 
            owner.mFileIndex = owner.mFiles.size() - 1;
        }
        // On the last file the increment is clamped back, so prev equals the index and nothing is
        // reloaded.
        if(prev == owner.mFileIndex) return;

        if(owner.mFileListView != null) owner.mFileListView.setItemChecked(owner.mFileIndex, true);
        if (owner.mIsPlaying) {
            owner.handlePause(true);
        }

        owner.mFile = (File) owner.mFiles.get(owner.mFileIndex);
        owner.mFilename = owner.mFile.getPath();
        if(dialog != null) dialog.dismiss();
        owner.resetAll();
        Runnable reloadFile = new ReloadEditTaskRunnable(this);
        owner.runWhenReady(reloadFile);
    }
}
