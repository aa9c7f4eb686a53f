/*
 * Touch listener that hides the dictionary activity's keyboard whenever the container is touched.
 */
package org.dorrolin.ringdroidclone;

import android.view.MotionEvent;
import android.view.View;

class DictionaryTouchListener implements View.OnTouchListener {
    final DictionaryCursorAdapter outer;
    DictionaryTouchListener(DictionaryCursorAdapter outer) {
        this.outer = outer;
    }
    public boolean onTouch(View view, MotionEvent event) {
        outer.dictionaryActivity.hideKeyboard();
        // Returning false leaves the event unconsumed, so scrolling and row clicks still reach the
        // list.
        return false;
    }
}
