/*
 * Writes the whole sound file to a temporary file off the UI thread, then places it at the output
 * path and asks the media scanner to index it. When the temporary and output folders differ,
 * saveToTarget is tried first and is given the result runnable. If it returns true, the thread
 * returns without posting that runnable itself. In all other cases the runnable, which carries the
 * error code, is posted to the UI thread at the end.
 */
package org.dorrolin.ringdroidclone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;

class SaveThread extends Thread {
    final RingdroidSelectActivity activity;
    final org.dorrolin.ringdroidclone.soundfile.FfmpegSoundFile soundFile;
    final File tmpFile;
    final ProgressDialog progress;
    final String extension;
    final File outFile;


    SaveThread(RingdroidSelectActivity ac,
            org.dorrolin.ringdroidclone.soundfile.FfmpegSoundFile sF,
            File tmp, ProgressDialog dialog, String ext, File out) {
        activity = ac;
        soundFile = sF;
        tmpFile = tmp;
        progress = dialog;
        extension = ext;
        outFile = out;
    }

    @Override
    public void run() {
        // 0 means the write succeeded and -1 means it threw; the result runnable receives this
        // code.
        int err = 0;
        try {
            soundFile.writeFile(tmpFile, 0, soundFile.getNumFrames());
        } catch (Exception e1) {
            e1.printStackTrace();

            err = -1;
        }
        // The progress dialog is dismissed and the sound file closed whether or not the write
        // succeeded.
        progress.dismiss();
        soundFile.close();

        Runnable runnable = new EncodeResultRunnable(this, err);
        if (err == 0) {
            // Extensions other than .flac and .wav, matched case-insensitively, get the MP3 type.
            String dstMime = "audio/mpeg"; // mp3
            if (extension.equalsIgnoreCase(".FLAC"))
                dstMime = "audio/flac";
            else if (extension.equalsIgnoreCase(".WAV"))
                dstMime = "audio/wav";

            boolean tried_tmp = false;
            if (!tmpFile.getParentFile().equals(outFile.getParentFile())) {
                Log.d("RingdroidSelectActivity", "XXXXXXXX check tmpFile = " + tmpFile.getAbsolutePath());
                Log.d("RingdroidSelectActivity", "XXXXXXXX out file = " + outFile.getAbsolutePath());
                boolean ret = activity.saveToTarget(outFile, tmpFile, dstMime, runnable, 20);
                if (ret)
                    return;
                tried_tmp = true;
            }
            Log.d("RingdroidSelectActivity", "XXX tmpFile = " + tmpFile.getAbsolutePath());
            Log.d("RingdroidSelectActivity", "XXX outFile = " + outFile.getAbsolutePath());
            // The move is skipped when saveToTarget has already been tried.
            if (!tried_tmp)
                activity.moveFile(tmpFile, outFile, dstMime);
            activity.sendBroadcast(new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.fromFile(outFile)));
        } else {
            tmpFile.delete();
        }
        activity.runOnUiThread(runnable);
    }
}
