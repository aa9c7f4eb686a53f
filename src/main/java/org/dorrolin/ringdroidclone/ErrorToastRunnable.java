/*
 * Shows a long toast for a negative save result code, using the activity of the handler that
 * created it.
 */
package org.dorrolin.ringdroidclone;

import android.widget.Toast;

class ErrorToastRunnable implements Runnable {
    final SaveResultHandler owner;
    final int errorCode;

    ErrorToastRunnable(SaveResultHandler that, int errorcode) {
        owner = that;
        errorCode = errorcode;
    }

    @Override
    public void run() {
        // Codes -2 and -3 have their own messages; every other code, such as -1, falls back to the
        // file-not-found message.
        int messageId = R.string.file_not_found;
        if (errorCode == -2)
            messageId = R.string.file_cannot_overwrite_itself;
        if (errorCode == -3)
            messageId = R.string.ffmpeg_encode_failed;
        Toast.makeText(owner.activity,
                       messageId,
                       Toast.LENGTH_LONG)
                    .show();
    }
}
