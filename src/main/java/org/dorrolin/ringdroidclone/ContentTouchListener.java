/*
 * When a finger goes down on the contents view, queues message 1 on the dictionary activity's
 * callback handler with a 450 ms delay.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;
import android.view.View;

class ContentTouchListener implements View.OnTouchListener {
	final DictionaryActivity outer;

	ContentTouchListener( DictionaryActivity owner ) {
		outer = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if ( v.getId() == R.id.contents ) {
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				outer.callbackHandler.sendEmptyMessageDelayed( 1, 450 );
			}
		}
		// Returning false leaves the touch to the view's own handling.
		return false;
	}

}
