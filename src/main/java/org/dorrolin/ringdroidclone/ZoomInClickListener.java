package org.dorrolin.ringdroidclone;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;

    ZoomInClickListener(RingdroidEditActivity o) {
        owner = o;
    }

    public void onClick(View sender) {
        // The playback position is saved as a time, because pixel positions change with zoom. It
        // is converted back to pixels after zooming.
        int cached = -1;
        if (owner.playbackPos >= 0) {
            cached = owner.waveformView.toTime(owner.playbackPos);
        }

        owner.waveformView.zoomIn();
        owner.startPos = owner.waveformView.getStart();
        owner.endPos = owner.waveformView.getEnd();
        owner.maxPos = owner.waveformView.getMaxPos();
        owner.mOffset = owner.waveformView.getOffset();
        owner.prevOffset = owner.mOffset;
        owner.recomputeZoom();
        if (cached >= 0) {
            owner.playbackPos = owner.waveformView.toPixels(cached);
            owner.scrollToPlayback(owner.playbackPos);
        }
        if (!owner.isPlaying) {
            // When not playing, the view scrolls to the playback position if positive, else to the
            // cursor, minus cursorOffset.
            int c = owner.playbackPos > 0 ? owner.playbackPos : owner.cursorPos;
            owner.scrollTo(c - owner.cursorOffset);
        }
        owner.updateDisplay();
        // Both bars take the new maxPos so their range matches the zoomed width.
        owner.seekBar.setMax(owner.maxPos);
        owner.progressBar.setMax(owner.maxPos);
    }
}
