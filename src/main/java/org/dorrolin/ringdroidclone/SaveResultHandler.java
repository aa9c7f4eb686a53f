/*
 * Takes the title chosen in the save dialog and saves the file through the select activity; a
 * negative result code is shown as an error toast on the UI thread.
 */
package org.dorrolin.ringdroidclone;

import android.os.Handler;
import android.os.Message;

import java.io.File;

class SaveResultHandler extends Handler {
    final RingdroidSelectActivity activity;
    final File file;
    final String extension;

    SaveResultHandler(RingdroidSelectActivity that, File f, String ext) {
        activity = that;
        file = f;
        extension = ext;
    }
    @Override
    public void handleMessage(Message response) {
        CharSequence title = (CharSequence) response.obj;
        // Integer division by 10 gives the file kind that is passed to saveRingtone, e.g. an arg2
        // of 23 gives 2.
        int fileKind = response.arg2 / 10;
        int resultCode = activity.saveRingtone(
                file, extension, title, fileKind);
        if (resultCode < 0) {
            activity.runOnUiThread(new ErrorToastRunnable(this, resultCode));
        }
    }
}
