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
        int prev = owner.fileIndex;
        owner.fileIndex++;
        // The index is clamped to the last file. On the last file prev equals fileIndex and
        // nothing is reloaded.
        if(owner.fileIndex >= owner.fileList.size()){ 
            owner.fileIndex = owner.fileList.size() - 1;
        }
        if(prev == owner.fileIndex) return;

        if(owner.fileListView != null) owner.fileListView.setItemChecked(owner.fileIndex, true);
        if (owner.isPlaying) {
            owner.stopPlayback(true);
        }

        owner.currentFile = (File) owner.fileList.get(owner.fileIndex);
        owner.filePath = owner.currentFile.getPath();
        if(dialog != null) dialog.dismiss();
        // State is reset before the reload is posted, so the reload starts from a clean editor.
        owner.resetAll();
        Runnable reloadFile = new ReloadEditTaskRunnable(this);
        owner.postRunnable(reloadFile);
    }
}
