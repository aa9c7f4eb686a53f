/*
 * Turns a radio choice into a text size. The checked id picks a factor of 0.9, 1.2 or 1.4, or 1.0
 * for any other id. The size is baseSize times that factor, and the seek bar is moved to match
 * before the size is applied.
 */
package org.dorrolin.ringdroidclone;

import android.widget.RadioGroup;
import android.widget.SeekBar;

class TextSizeRadioListener implements RadioGroup.OnCheckedChangeListener {
	final RingdroidEditActivity outer;
	final float baseSize;
	final SeekBar seekBar;
	TextSizeRadioListener(RingdroidEditActivity outer, float baseSize, SeekBar seekBar) {
		this.outer = outer;
		this.baseSize = baseSize;
		this.seekBar = seekBar;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		float r = 1.0f;
		switch (checkedId) {
			case R.id.textsize_0_9x:
				r = 0.9f;
				break;
			case R.id.textsize_1_2x:
				r = 1.2f;
				break;
			case R.id.textsize_1_4x:
				r = 1.4f;
				break;
		}

		float sz = baseSize * r;

		// The bar encodes size as (size - 15) * 10, the inverse of the seek listener's mapping;
		// base 20 at 1.2 gives 24, so progress is 90.
		seekBar.setProgress((int)((sz - 15.0f) * 10.0));


		outer.setTextSize(sz);
	}
}
