/*
 * Handler that acts on the saved ringtone uri when a message arrives, reading the chosen button id
 * from arg1. Make-default sets it as the device's default ringtone with a short toast;
 * choose-contact passes it to the activity; other ids are ignored.
 */
package org.dorrolin.ringdroidclone;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// Handles the action chosen for the saved ringtone.

class RingtoneActionHandler extends Handler {
    final RingdroidEditActivity owner;
    final Uri uri;
    RingtoneActionHandler(RingdroidEditActivity o, Uri u) {
        // With no looper given, the handler binds to the creating thread's looper, so that thread
        // must have one.
        super();
        this.owner = o;
        this.uri = u;
    }
    public void handleMessage(Message response) {
        int actionId = response.arg1;
        switch (actionId) {
        case R.id.button_make_default:
            RingtoneManager.setActualDefaultRingtoneUri(
                    owner, RingtoneManager.TYPE_RINGTONE,
                    uri);
            Toast.makeText(owner,
                    R.string.default_ringtone_success_message,
                    Toast.LENGTH_SHORT)
                 .show();
            break;

        case R.id.button_choose_contact:
            owner.chooseContact(uri);
            break;

        default:
            break;
        }
    }

}
