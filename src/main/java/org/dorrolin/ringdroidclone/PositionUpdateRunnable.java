/*
 * Self-rescheduling loop that keeps the start and end time fields in step with the current
 * selection. It prefers pending positions when they are set, and it rewrites a field only when its
 * value has changed and the field lacks focus. It then reposts itself after 100 ms.
 */
package org.dorrolin.ringdroidclone;

class PositionUpdateRunnable implements Runnable {
    final RingdroidEditActivity editActivity;
    PositionUpdateRunnable(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void run() {
        int startAdjusted = editActivity.mStartPos;
        int endAdjusted = editActivity.mEndPos;
        // A pending start counts from 0 upward, but a pending end counts only when it is above 0,
        // so a pending end of 0 falls back to mEndPos.
        if (editActivity.pendingStartPos >= 0) {
            startAdjusted = editActivity.pendingStartPos;
        }
        if (editActivity.pendingEndPos > 0) {
            endAdjusted = editActivity.pendingEndPos;
        }
        // A focused field is skipped and lastStart stays unchanged, so the new value is written on
        // a later pass once the field loses focus.
        if (startAdjusted != editActivity.lastStart && !editActivity.mStartText.hasFocus()) {
            editActivity.mStartText.setText(editActivity.formatTime(startAdjusted));
            editActivity.lastStart = startAdjusted;
        }

        if (endAdjusted != editActivity.lastEnd && !editActivity.mEndText.hasFocus()) {
            editActivity.mEndText.setText(editActivity.formatTime(endAdjusted));
            editActivity.lastEnd = endAdjusted;
        }


        // This reposts the activity's positionUpdateRunnable field, not this object, so the loop
        // is stopped by removing callbacks for that field.
        editActivity.mHandler.postDelayed(editActivity.positionUpdateRunnable, 100);
    }
}
