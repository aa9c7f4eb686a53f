/*
 * Turns a mostly vertical downward drag into a fixed fling of 3500 on the editor; onDown returns
 * true so the detector keeps delivering the rest of the gesture.
 */
package org.dorrolin.ringdroidclone;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
  private final RingdroidEditActivity editActivity;
  FlingGestureListener(RingdroidEditActivity editActivity) { this.editActivity=editActivity; }

  @Override
  public boolean onDown(MotionEvent e)
  {
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX,float distanceY) 
  {
    if (distanceY<0)
      {
	float absDX = distanceX>0 ? distanceX: -distanceX;
	float absDY = distanceY>0 ? distanceY: -distanceY;
	// Example: distanceX 4 with distanceY -30 triggers the fling, while distanceX 12 does not.
	if (absDX < 10.0f && absDY > 25.0f)
	  {
	    editActivity.flingBy(3500);
	    return true;
	  }
      }
    return false;
  }

}
