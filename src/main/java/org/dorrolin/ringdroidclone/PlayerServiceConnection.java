/*
 * Tracks the player service binding on the edit activity. On connect it marks the activity bound
 * and takes the service out of the LocalBinder; on disconnect it clears both.
 */
package org.dorrolin.ringdroidclone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerServiceConnection implements ServiceConnection {

    PlayerServiceConnection(RingdroidEditActivity owner) {this.owner = owner;}
    final RingdroidEditActivity owner;

    public void onServiceConnected(ComponentName className, IBinder service) {
        owner.serviceBound = true;
        // The cast holds only for the binder of a service in the same process.
        LocalBinder mLocalBinder = (LocalBinder)service;
        owner.mService = mLocalBinder.getService();
    }

    public void onServiceDisconnected(ComponentName name) {
        owner.serviceBound = false;
        owner.mService = null;
    }
}
