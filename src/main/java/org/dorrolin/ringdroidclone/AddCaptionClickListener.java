/*
 * Handles a click that adds a caption. It first decides whether the current subtitle may be
 * edited. Then, only when playback is stopped, it builds a placeholder caption that spans the
 * selected waveform range and passes it to the edit activity's addCaption.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

import org.jdaren.subtitlefile.Caption;
import org.jdaren.subtitlefile.Time;

class AddCaptionClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    AddCaptionClickListener(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(View sender) {
        boolean editmode = false;
        // Check whether editable subtitle
        if (!editActivity.editing && editActivity.mSubtitles != null &&
            !(editActivity.mSubtitle != null && editActivity.mSubtitle.transcript && 
              editActivity.mSubtitle.captions.size() == 1)) {
            editmode = false;
        } else {
            editmode = true;
        }

        if (editmode && !editActivity.mIsPlaying) {
            Caption caption = new Caption();
            caption.content = editActivity.getResources().getText(R.string.subtitle_fillme).toString();
            // The markers sit at waveform pixel positions, so both ends are converted to
            // milliseconds before the caption times are built.
            caption.start = new Time(editActivity.mWaveformView.pixelsToMillisecs(editActivity.mStartPos));
            caption.end = new Time(editActivity.mWaveformView.pixelsToMillisecs(editActivity.mEndPos));
            editActivity.addCaption(editActivity.mSubtitle, caption, true);
        }                    
    }
}
