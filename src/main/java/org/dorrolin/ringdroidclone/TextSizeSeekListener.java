/*
 * Maps seek bar progress to a subtitle text size of 15 plus progress/10 sp, shows it in
 * subtitleView and applies it to the activity; touch start and stop are ignored.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final RingdroidEditActivity outer;
	final TextView subtitleView;
	TextSizeSeekListener(RingdroidEditActivity outer, TextView subtitleView) {
		this.outer = outer;
		this.subtitleView = subtitleView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Progress 90 gives 24.0, shown as 24.0sp; progress 0 gives 15.0.
		float sz = 15.0f + (float)progress/10.0f;
		Log.d("FontSize", "mSubtitleTextSize = " + sz);
		subtitleView.setText(sz + "sp");
		outer.setTextSize(sz);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
