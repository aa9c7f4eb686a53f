/*
 * Dialog button handler that makes the stored URI the system's default notification sound through
 * RingtoneManager with TYPE_NOTIFICATION, whichever button was pressed.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;

class SetRingtoneListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity activity;
    final Uri ringtoneUri;

    SetRingtoneListener(RingdroidEditActivity ac, Uri uri) {
        activity = ac;
        ringtoneUri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        RingtoneManager.setActualDefaultRingtoneUri(activity,
                RingtoneManager.TYPE_NOTIFICATION,
                ringtoneUri);
    }
}
