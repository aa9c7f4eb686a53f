/*
 * Forwards each click on the view it is attached to into the edit activity's onActionClicked
 * handler.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final RingdroidEditActivity outer;

	ActionClickListener( RingdroidEditActivity owner ) {
		this.outer = owner;
	}

	@Override
	public void onClick(View sender) {
		outer.onActionClicked();
	}

}
