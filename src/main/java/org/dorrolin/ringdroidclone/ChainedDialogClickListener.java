/*
 * Dialog button handler that steps through a chain of dialogs, one per entry in items, and falls
 * back to the activity's final dialog after the last entry.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;

class ChainedDialogClickListener implements DialogInterface.OnClickListener {
	final RingdroidEditActivity outer;
	final int currentIndex;
	final Integer[] items;
	final String prompt;
	final boolean flag;
	final Runnable action;

	ChainedDialogClickListener( RingdroidEditActivity owner, int currentIndex, Integer[] items, String prompt, boolean flag, Runnable r ) {
		outer = owner;
		this.currentIndex = currentIndex;
		this.items = items;
		this.prompt = prompt;
		this.flag = flag;
		this.action = r;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With three items and currentIndex 2, 3 is not below 3, so showDialog runs.
		if ( currentIndex+1 < items.length ) {
			outer.showChainDialog( prompt, flag, items, currentIndex+1, action );
		} else {
			outer.showDialog( prompt, items, action, flag );
		}
	}

}
