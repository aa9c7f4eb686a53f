package org.dorrolin.ringdroidclone;

import android.view.View;

class SeekForwardLongClickListener implements View.OnLongClickListener {
    final RingdroidEditActivity activity;

    SeekForwardLongClickListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Positions here are edit-timeline milliseconds. The player's position lacks
        // playStartOffset, so it is added before seeking and removed for seekTo. Forward seeks
        // stop at playEndMsec. When not playing, returns false so the long click is not consumed.
        if (activity.isPlaying) {
            int pos = activity.mPlayer.getCurrentPosition() + activity.playStartOffset;
            pos = pos + activity.seekInterval;               // add interval
            if (pos > activity.playEndMsec) pos = activity.playEndMsec;
            activity.mPlayer.seekTo(pos - activity.playStartOffset);
            activity.updatePlayPosition(pos, true);
            return true;
        }else{
            return false;
        }
    }
}
