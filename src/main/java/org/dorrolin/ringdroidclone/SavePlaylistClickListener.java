/*
 * Writes the editor's playlist text to a file named by the user, in the folder of the first entry
 * of mFiles, and reports the outcome with a toast.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class SavePlaylistClickListener implements DialogInterface.OnClickListener {
    final EditText filenameInput;
    final RingdroidEditActivity owner;

    SavePlaylistClickListener(RingdroidEditActivity o, EditText t) {
        owner = o;
        filenameInput = t;
    }
    public void onClick(DialogInterface dialog, int id) {
        String playlistString = owner.getPlaylistContent();
        String filename = filenameInput.getText().toString();
        // Needs mFiles to hold at least one file with a parent folder; the playlist is saved
        // beside its first entry.
        String parentPath = ((File) owner.mFiles.get(0)).getParentFile().getAbsolutePath();
        try {
            File file = new File(parentPath+"/"+filename);
            // FileWriter replaces any existing file with the same name. A write error is logged
            // and shown instead of the saved message.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(playlistString);
            bw.close();
        } catch (IOException e1) {
            Log.e("Exception", "File write failed: " + e1.toString());
            Toast.makeText(owner, R.string.write_error, Toast.LENGTH_SHORT).show();
            return;
        }
        String msgtext = owner.getResources().getString(R.string.playlist_saved_at);
        // The format receives the filename first and the folder second, e.g. "list.m3u" and
        // "/music".
        String msg = String.format(msgtext, filename, parentPath);
        Toast.makeText(owner, msg, Toast.LENGTH_SHORT).show();
    }
}
