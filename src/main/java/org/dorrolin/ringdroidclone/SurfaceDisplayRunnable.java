/*
 * Attaches the activity's surface holder to the media player as its display, retrying every 100 ms
 * until a player exists; the display is set only when the surface exists and is valid, or when
 * force is set.
 */
package org.dorrolin.ringdroidclone;

import android.view.Surface;

class SurfaceDisplayRunnable implements Runnable
{
  private final RingdroidEditActivity editActivity;
  private final boolean force;
  SurfaceDisplayRunnable(RingdroidEditActivity editActivity,boolean force) { this.editActivity=editActivity; this.force=force; }

  public void run()
  {
    if (editActivity.mPlayer == null)
    {
      // player not ready yet, try again shortly
      editActivity.mHandler.removeCallbacks(this);
      // Removing pending copies first keeps at most one retry of this runnable queued.
      editActivity.mHandler.postDelayed(this, 100);
    }
    else
    {
      Surface surface = editActivity.mHolder.getSurface();
      if (surface != null)
      {
      	if (surface.isValid() || force)
      	  editActivity.mPlayer.setDisplay(editActivity.mHolder);
      }
    }
  }
};
