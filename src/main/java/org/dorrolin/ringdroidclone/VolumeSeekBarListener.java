/*
 * Maps the volume seek bar onto the music stream volume and does nothing while there is no
 * AudioManager; the start and stop touch callbacks are empty.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioManager;
import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final RingdroidEditActivity activity;

	VolumeSeekBarListener(RingdroidEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (activity.mAudioManager == null) return;
		int maxvol = activity.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Treats progress as a percentage of the stream maximum and truncates the result, so 50
		// with a maximum of 15 gives 7.
		int newvol = (int) (progress * 1.0 / 100 * maxvol);
		activity.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newvol, 0);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
