/*
 * Long-pressing while playing skips forward by mSkipMsec, clamped to the play end.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class SeekForwardLongClickListener implements View.OnLongClickListener {
    final RingdroidEditActivity activity;

    SeekForwardLongClickListener(RingdroidEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity.mIsPlaying) {
            // Player positions are relative to mPlayStartOffset. With offset 5000, current 2000,
            // skip 10000 and end 15000, 17000 is clamped to 15000 and seekTo gets 10000.
            int pos = activity.mPlayer.getCurrentPosition() + activity.mPlayStartOffset;
            pos = pos + activity.mSkipMsec;               // add interval
            if (pos > activity.mPlayEndMsec) pos = activity.mPlayEndMsec;
            activity.mPlayer.seekTo(pos - activity.mPlayStartOffset);
            activity.updatePlayPosition(pos, true);
            return true;
        }else{
            // Not consumed when stopped, so other long-click handling can run.
            return false;
        }
    }
}
