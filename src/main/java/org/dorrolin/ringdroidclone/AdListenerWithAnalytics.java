package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;

import com.google.android.gms.ads.AdListener;

import c.b.a.a.a.h;
import c.b.a.a.a.n;

class AdListenerWithAnalytics extends AdListener {
	final RingdroidSelectActivity outer;
	final n tracker;
	final String category;
	final String action;
	final String label;
	final AlertDialog dialog;

	AdListenerWithAnalytics( RingdroidSelectActivity owner, n tracker, String category, String action, String label, AlertDialog alert ) {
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
		// The progress dialog is shown as soon as an ad has loaded.
		outer.mProgressDialog.show();

        // Nothing is reported when tracker is null; the dialog is still shown.
        if ( tracker != null ) {
			h builder1 = new h();
			builder1.setCategory( category );
			builder1.setAction( action );
			builder1.setLabel( label );
			tracker.c( builder1.build() );
        }
	}

	@Override
	public void onAdOpened() {
		if ( tracker != null ) {
			h builder2 = new h();
			builder2.setCategory( category );
			builder2.setAction( action );
			// Reuses category and action but labels this event "Opened".
			builder2.setLabel( "Opened" );
			tracker.c( builder2.build() );
        }
	}

	@Override
	public void onAdClosed() {
		// Both a closed ad and a failed load dismiss the dialog.
		dialog.dismiss();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		dialog.dismiss();
	}
}
