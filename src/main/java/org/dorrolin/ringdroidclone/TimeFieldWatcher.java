/*
 * Parses the start or end time typed into the edit activity's focused field and moves the matching
 * marker, measured in waveform pixels. It then refreshes the display.
 */
package org.dorrolin.ringdroidclone;

import android.text.Editable;
import android.text.TextWatcher;

class TimeFieldWatcher implements TextWatcher {
    final RingdroidEditActivity editActivity;

    TimeFieldWatcher(RingdroidEditActivity ringdroidEditActivity) {
        this.editActivity = ringdroidEditActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // This value stays null when no field has focus or parsing yields null, and in that case
        // nothing is refreshed.
        Integer ms = null;
        if (this.editActivity.mStartText.hasFocus()) {
            ms = this.editActivity.parseTime(this.editActivity.mStartText.getText().toString());
            if (ms != null) {
                // Milliseconds become seconds for secondsToPixels, so 1500 ms is 1.5 seconds.
                int start = this.editActivity.mWaveformView.secondsToPixels((double) ms / 1000.0);
                // While a pending start position is set, meaning zero or more, the new value goes
                // there instead of to the live start marker.
                if (this.editActivity.pendingStartPos >= 0) {
                    this.editActivity.pendingStartPos = start;
                } else {
                    this.editActivity.mStartPos = start;
                }
            }
        }
        if (this.editActivity.mEndText.hasFocus()) {
            ms = this.editActivity.parseTime(this.editActivity.mEndText.getText().toString());
            if (ms != null) {
                int end = this.editActivity.mWaveformView.secondsToPixels((double) ms / 1000.0);
                // The end field uses a strictly positive test for its pending value.
                if (this.editActivity.pendingEndPos > 0) {
                    this.editActivity.pendingEndPos = end;
                } else {
                    this.editActivity.mEndPos = end;
                }
            }
        }
        // This reflects the end field's parse if that field ran, and otherwise the start field's.
        if (ms != null) {
            this.editActivity.mBoundaryIndex = -1;
            this.editActivity.updateDisplay();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
