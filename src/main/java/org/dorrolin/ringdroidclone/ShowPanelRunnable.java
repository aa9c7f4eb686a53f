/*
 * Slides the dictionary input panel back in over one second and resets the scroll listener's
 * timer, so its next scroll event only records a new starting position.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ShowPanelRunnable implements Runnable {
	final AutoHideScrollListener owner;

	ShowPanelRunnable( AutoHideScrollListener owner ) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Animation slideIn = new TranslateAnimation(0, 0, 1000, 0);
		slideIn.setDuration( 1000 );
		owner.outer.inputContainer.startAnimation( slideIn );
		owner.outer.inputContainer.setVisibility( View.VISIBLE );

		owner.lastTime = -1;
	}

}
