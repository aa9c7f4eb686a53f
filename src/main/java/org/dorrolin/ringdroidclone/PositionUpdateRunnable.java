package org.dorrolin.ringdroidclone;

class PositionUpdateRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    PositionUpdateRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        int startAdjusted = editActivity.startPos;
        int endAdjusted = editActivity.endPos;
        // A start override of 0 or more, or an end override above 0, replaces the marker position;
        // otherwise the marker is shown.
        if (editActivity.startOverride >= 0) {
            startAdjusted = editActivity.startOverride;
        }
        if (editActivity.endOverride > 0) {
            endAdjusted = editActivity.endOverride;
        }
        // A field is rewritten only when its value changed and it lacks focus, so text being typed
        // is not overwritten.
        if (startAdjusted != editActivity.lastStart && !editActivity.startTextField.hasFocus()) {
            editActivity.startTextField.setText(editActivity.formatTime(startAdjusted));
            editActivity.lastStart = startAdjusted;
        }

        if (endAdjusted != editActivity.lastEnd && !editActivity.endTextField.hasFocus()) {
            editActivity.endTextField.setText(editActivity.formatTime(endAdjusted));
            editActivity.lastEnd = endAdjusted;
        }


        // Repeats every 100 ms on mHandler.
        editActivity.mHandler.postDelayed(editActivity.positionUpdateRunnable, 100);
    }
}
