/*
 * Moves the editor one entry back in its file list. When the index actually changes, it checks the
 * new row in the open list dialog, pauses playback, switches the activity's file fields, closes
 * the dialog, resets the editor and queues a reload through runWhenReady. All of this state lives
 * on the activity.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.view.View;

import java.io.File;

/**
 * Steps back to the previous file in the list and reloads the editor with it.
 */
class PrevFileClickListener implements View.OnClickListener {
    final RingdroidEditActivity activity;
    /**
     * The dialog to close after the switch; it is null when the listener is attached to the
     * editor's own button.
     */
    final AlertDialog dialog;

    PrevFileClickListener(RingdroidEditActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {

        int old_index = activity.mFileIndex;

        activity.mFileIndex --;
        // Clamped at 0, so on the first file the click does nothing.
        if( activity.mFileIndex < 0 ) activity.mFileIndex = 0;

        if( old_index == activity.mFileIndex ) {
            return;
        }

        if( null != activity.mFileListView ) {
            // The file list view exists only while the files dialog has been opened.
            activity.mFileListView.setItemChecked(activity.mFileIndex, true);
        }

        // Playback is paused before mFile is swapped, so the old file stops first.
        if(activity.mIsPlaying) {
            activity.handlePause( true );
        }
        // The new index is one below the old one, and clamped, so it is in range whenever the old
        // index was.
        activity.mFile = (File) activity.mFiles.get( activity.mFileIndex );

        activity.mFilename = activity.mFile.getPath();

        if (dialog != null) {
            dialog.dismiss();
        }

        // The state reset happens before the reload, which is deferred until the activity is
        // ready.
        activity.resetAll();

        // The reload runnable is handed this listener and runs only once runWhenReady finds no
        // load in progress.
        Runnable command = new ReloadEditFileRunnable(this);
        activity.runWhenReady( command );
    }

}
