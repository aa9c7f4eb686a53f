/*
 * Reads the activity's mGestureDetector at each touch instead of holding its own, so a detector
 * that is set or replaced later takes effect at once.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches to the gesture detector. It returns false when there is none, so the event is not
 * consumed.
 */
class DetectorTouchListener implements View.OnTouchListener {
	final RingdroidEditActivity activity;

	DetectorTouchListener(RingdroidEditActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return activity.mGestureDetector != null && activity.mGestureDetector.onTouchEvent(event);
	}
}
