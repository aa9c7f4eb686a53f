/*
 * Mirrors edits in the transcript field into the edit activity's subtitle. A lone caption gets the
 * new text and a delayed SubtitleUpdateTask, and when there is no subtitle yet, the text seeds a
 * new transcript.
 */
package org.dorrolin.ringdroidclone;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import org.jdaren.subtitlefile.Caption;

class SubtitleTextWatcher implements TextWatcher {
    final RingdroidEditActivity editActivity;

    SubtitleTextWatcher(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!this.editActivity.transcriptEditable) {
            return;
        }
        // Only the single-caption case is written back. With two or more captions, an edit changes
        // nothing except the recorded selection.
        if (this.editActivity.mSubtitle != null && this.editActivity.mSubtitle.captions.size() == 1) {
            Caption subtitle = this.editActivity.mSubtitle.getCaption(0);
            subtitle.content = editable.toString();
            this.editActivity.mSubtitle.captions.put(0, subtitle);
            // Dropping pending callbacks first debounces typing, so the update runs only after 300
            // ms without a further edit.
            this.editActivity.transcriptHandler.removeCallbacksAndMessages(null);
            this.editActivity.transcriptHandler.postDelayed(new SubtitleUpdateTask(this), 300L);
            this.editActivity.changeCount++;
            Log.d("RingdroidEditActivity", "XXX subtitle changed");
        } else if (this.editActivity.mSubtitle == null) {
            this.editActivity.initTranscript(editable.toString());
            this.editActivity.changeCount++;
            Log.d("RingdroidEditActivity", "Initialized transcript");
        }
        // The cursor position is saved after each edit that passes the editable check, whichever
        // branch ran.
        this.editActivity.transcriptSelection = this.editActivity.mSubtitleEdit.getSelectionStart();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
