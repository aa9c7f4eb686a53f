/*
 * Click listener that, only while playback is running, sets the selection end to the current
 * playback point and refreshes the selection and buttons; when playback is stopped, a click does
 * nothing.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class PlayToggleClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    PlayToggleClickListener(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(View sender) {
        if (editActivity.mIsPlaying) {
            // The player position is offset by mPlayStartOffset before it is converted from
            // milliseconds to pixels; for example, 2000 ms with an offset of 5000 ms gives 7000
            // ms.
            editActivity.mEndPos = editActivity.mWaveformView.millisecsToPixels(editActivity.mPlayer.getCurrentPosition() + editActivity.mPlayStartOffset);
            editActivity.updateSelection();
            editActivity.updateButtons();
        }
    }
}
