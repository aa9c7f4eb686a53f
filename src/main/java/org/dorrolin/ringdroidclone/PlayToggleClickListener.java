package org.dorrolin.ringdroidclone;

import android.view.View;

class PlayToggleClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    PlayToggleClickListener(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(View sender) {
        if (editActivity.playing) {
            // While playing, the end marker moves to the current playback frame, with playOffset
            // added before conversion. When not playing the click does nothing.
            editActivity.endPos = editActivity.frameConverter.timeToFrame(editActivity.mPlayer.getCurrentPosition() + editActivity.playOffset);
            editActivity.updateSelection();
            editActivity.updateControls(true);
        }
    }
}
