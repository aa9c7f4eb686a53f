/*
 * A binder for clients of a bound service in the same process; getService returns the service
 * instance it was built with.
 */
package org.dorrolin.ringdroidclone;

import android.os.Binder;

public class LocalBinder extends Binder
{
    public LocalBinder(RingdroidPlayerService rps) {
        super();
        owner = rps;
    }
    final RingdroidPlayerService owner;
    public RingdroidPlayerService getService()
    {
        return owner;
    }
}
