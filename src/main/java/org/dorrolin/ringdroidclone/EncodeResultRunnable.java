/*
 * Reports how a SaveThread encode ended with a toast. Only when the run was neither cancelled nor
 * failed does it also refresh the owning activity's file list, keep its scroll position and clear
 * pendingEncode.
 */
package org.dorrolin.ringdroidclone;

import android.widget.ListAdapter;
import android.widget.Toast;

class EncodeResultRunnable implements Runnable {
    EncodeResultRunnable(SaveThread task, int result) {
        this.task = task;
        this.result = result;
    }

    public void run() {
        int toastResId = R.string.ffmpeg_encode_success;

        if(task.activity.keepGoing == false) {
            toastResId = R.string.ffmpeg_encode_cancel;
        }

        // The failure check runs last, so a result of -1 shows the failure message even when
        // keepGoing is false.
        if(result == -1) {
            toastResId = R.string.ffmpeg_encode_failed;
        }

        Toast.makeText(task.activity, toastResId, Toast.LENGTH_LONG).show();

        if(task.activity.keepGoing == true && result != -1) {
            // This is read before listDirectory rebuilds the list, so the view can return to the
            // same first visible row afterwards.
            int scrollpos = task.activity.getListView().getFirstVisiblePosition();

            if(task.activity.searchMode == false) {
                ListAdapter adapter = task.activity.getListAdapter();

                task.activity.listDirectory(task.activity.mPath);

                task.activity.getListView().setSelectionFromTop(scrollpos, 0);
            }

            task.activity.mAdapter.notifyDataSetChanged();
            task.activity.mAllFiles = task.activity.collectFiles();
            task.activity.pendingEncode = null;
        }
    }

    final SaveThread task;
    final int result;
}
