/*
 * Maps gesture callbacks onto button clicks in the edit activity: gesture three performs a click
 * on mFfwdButton, gesture two on mRewindButton, and gestures one and four do nothing.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;

class ButtonDelegateDialog extends GestureTouchListener {
	final RingdroidEditActivity outer;
	ButtonDelegateDialog(RingdroidEditActivity outer, Context context) {
		super(context);
		this.outer = outer;
	}

    @Override
    public void gestureActionFour() {
    }

	@Override
	public void gestureActionThree() {
		outer.mFfwdButton.performClick();
	}

	@Override
	public void gestureActionTwo() {
		outer.mRewindButton.performClick();
	}

	@Override
	public void gestureActionOne() {
	}
}
