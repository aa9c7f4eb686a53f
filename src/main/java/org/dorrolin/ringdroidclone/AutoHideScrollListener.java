package org.dorrolin.ringdroidclone;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class AutoHideScrollListener implements ScrollChangeListener {
	final DictionaryActivity outer;
	long lastTime;
	int lastPosition;

	AutoHideScrollListener( DictionaryActivity owner ) {
		outer = owner;
		lastTime = -1;
		lastPosition = -1;
	}

	@Override
	public void onScrollChanged(int left, int top) {
		// The first event only records a baseline time and position.
		if ( lastTime == -1 ) {
			lastTime = System.currentTimeMillis();
			lastPosition = top;
			return;
		}

		long now = System.currentTimeMillis();
		// Events less than 200 ms after the last handled one are ignored.
		if ( now -lastTime < 200 ) {
			return;
		}

		lastTime = now;

		int del = top - lastPosition;
		lastPosition = top;

		// A rise of more than 10 in top hides the toolbar; 100 to 150 gives 50 and hides it. A fall
		// of more than 10 shows it again.
		if ( del > 10 ) {
			// hide
			if ( outer.inputContainer.getVisibility() == View.GONE ) {
				return;
			}
			// Clears any pending show so only the newest one stays scheduled.
			outer.delayHandler.removeCallbacksAndMessages( null );

			Animation slideOut = new TranslateAnimation(0, 0, 0, 1000);
			slideOut.setDuration( 500 );
			outer.inputContainer.startAnimation( slideOut );
			outer.inputContainer.setVisibility( View.GONE );
			// show it again after a delay
			outer.delayHandler.postDelayed( new ShowPanelRunnable( this ), 2000 );

		} else if ( del < -10 ) {
			// show toolbar
			if ( outer.inputContainer.getVisibility() != View.GONE ) {
				return;
			}
			// Drops the pending delayed show, since the toolbar is shown now.
			outer.delayHandler.removeCallbacksAndMessages( null );

			Animation slideIn = new TranslateAnimation(0, 0, 1000, 0);
			slideIn.setDuration( 500 );
			outer.inputContainer.startAnimation( slideIn );
			outer.inputContainer.setVisibility( View.VISIBLE );
		}
	}

}
