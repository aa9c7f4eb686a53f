/*
 * Ad lifecycle callbacks for the select activity that show its progress dialog once an ad loads,
 * report load and open events to an analytics tracker, and dismiss the given alert dialog when the
 * ad closes or fails to load.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class AdListenerWithAnalytics extends AdListener {
	final RingdroidSelectActivity outer;
	final Tracker tracker;
	final String category;
	final String action;
	final String label;
	final AlertDialog dialog;

	AdListenerWithAnalytics( RingdroidSelectActivity owner, Tracker tracker, String category, String action, String label, AlertDialog alert ) {
		super();
		this.outer = owner;
		this.tracker = tracker;
		this.category = category;
		this.action = action;
		this.label = label;
		this.dialog = alert;
	}

	@Override
	public void onAdLoaded() {
		outer.mProgressDialog.show();

        // A null tracker skips reporting, but the progress dialog is still shown.
        if ( tracker != null ) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory( category );
			builder.setAction( action );
			builder.setLabel( label );
			tracker.send( builder.build() );
        }
	}

	@Override
	public void onAdOpened() {
		if ( tracker != null ) {
			HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
			builder.setCategory( category );
			builder.setAction( action );
			// Opening reports under the same category and action but with a fixed label, so loads
			// and opens can be told apart.
			builder.setLabel( "Opened" );
			tracker.send( builder.build() );
        }
	}

	@Override
	public void onAdClosed() {
		dialog.dismiss();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		dialog.dismiss();
	}
}
