/*
 * Lets a tap on the clear icon at the right end of the dictionary filter field empty that field.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;
import android.view.View;

class ClearDrawableTouchListener implements View.OnTouchListener {
    final DictionaryActivity dictionaryActivity;

    ClearDrawableTouchListener(DictionaryActivity dictionaryActivity) {
        this.dictionaryActivity = dictionaryActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the initial press is examined.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Clear the filter when the touch lands on the right-hand drawable
        if (this.dictionaryActivity.mFilter.getCompoundDrawables()[2] != null) {
            // The hit zone starts at the width minus the right padding minus the icon width. For a
            // 500-pixel field with 20 padding and a 40-wide icon, touches past x = 440 clear the
            // text.
            boolean pressed = motionEvent.getX() > this.dictionaryActivity.mFilter.getWidth() - this.dictionaryActivity.mFilter.getPaddingRight() - this.dictionaryActivity.clearIcon.getIntrinsicWidth();
            if (pressed) {
                this.dictionaryActivity.mFilter.setText("");
            }
        }
        // Returning false leaves the touch unconsumed, so the field still handles it normally.
        return false;
    }
}
