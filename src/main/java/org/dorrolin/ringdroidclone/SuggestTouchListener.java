/*
 * Touch listener that reaches the dictionary activity through its ArraySuggestAdapter and has it
 * hide the soft keyboard.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;
import android.view.View;

class SuggestTouchListener implements View.OnTouchListener {
    final ArraySuggestAdapter outer;
    SuggestTouchListener(ArraySuggestAdapter outer) {
        this.outer = outer;
    }
    public boolean onTouch(View view, MotionEvent event) {
        outer.dictionaryActivity.hideKeyboard();
        // Hides the keyboard on any touch; returning false lets normal touch handling continue.
        return false;
    }
}
