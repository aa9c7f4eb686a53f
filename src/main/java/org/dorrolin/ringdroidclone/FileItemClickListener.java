/*
 * Switches the editor to another file when a row is picked from a file list. Picking the row that
 * is already loaded does nothing. Otherwise playback is paused if it is running, the dialog is
 * closed if one was given, the new index and path are stored, the editor is reset, and a load
 * runnable is queued with runWhenReady.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    final RingdroidEditActivity activity;
    final AlertDialog dialog;

    FileItemClickListener(RingdroidEditActivity act, AlertDialog dia) {
        activity = act;
        dialog = dia;
    };

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Do nothing if the position is the same
        if (position == activity.mFileIndex) {
            return;
        }

        File selectedFile = (File) parent.getItemAtPosition(position);
        if (activity.mIsPlaying) {
            activity.handlePause(true);
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        // The index and path are stored before resetAll runs and before the load runnable is
        // created. The dialog may be null, in which case there is nothing to dismiss.
        activity.mFileIndex = position;
        activity.mFilename = selectedFile.getPath();
        activity.resetAll();
        Runnable refreshRunnable = new LoadFileRunnable(this);
        activity.runWhenReady(refreshRunnable);
    }
}
