/*
 * Dialog button handler in the same chain as ChainedDialogClickListener that first stores the
 * spinner's chosen language code on one subtitle, then moves to the next dialog or the final one.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.Toast;

class LanguageChoiceClickListener implements DialogInterface.OnClickListener {
	final RingdroidEditActivity outer;
	final Spinner spinner;
	final int languageIndex;

	final int currentIndex;
	final Integer[] items;
	final String prompt;
	final boolean flag;
	final Runnable action;

	LanguageChoiceClickListener( RingdroidEditActivity owner, Spinner s, int languageIndex, int currentIndex, Integer[] items, String prompt, boolean flag, Runnable r ) {
		outer = owner;
		spinner = s;
		this.languageIndex = languageIndex;
		this.currentIndex = currentIndex;
		this.items = items;
		this.prompt = prompt;
		this.flag = flag;
		this.action = r;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The spinner's items must be strings; the code is shown in a toast and written to
		// mSubtitles[languageIndex] before the chain advances.
		String langcode = (String)spinner.getSelectedItem();
		Toast.makeText( outer, langcode, Toast.LENGTH_SHORT ).show();
		outer.mSubtitles[languageIndex].language = langcode;

		if ( currentIndex+1 < items.length ) {
			outer.showChainDialog( prompt, flag, items, currentIndex+1, action );
		} else {
			outer.showDialog( prompt, items, action, flag );
		}
	}

}
