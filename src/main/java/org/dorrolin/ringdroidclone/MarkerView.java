/*
 * Makes an image view focusable and turns its touch, key and focus events into MarkerListener
 * calls, passing itself so the listener can tell markers apart. With no listener set, touches are
 * not consumed and keys fall back to default handling. Each touch event also goes to a
 * GestureDetector built with MarkerLongPressListener.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A marker that the user drags along the waveform (the selection's start and end). It tells
 * its MarkerListener of touches, moves, keys and focus.
 */
public class MarkerView extends ImageView {
    MarkerListener mListener;
    private final GestureDetector longPressDetector;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Focusable in touch mode, so requestFocus on touch down succeeds and onFocusChanged
        // fires.
        setFocusableInTouchMode(true);
        longPressDetector = new GestureDetector(context, new MarkerLongPressListener(this));
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) return false;
        // Fed before the switch, so the detector sees every event, including those the switch
        // ignores.
        longPressDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                mListener.onMarkerSelected(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw X is screen-relative, so the reading stays steady while the view itself
                // moves under the finger.
                mListener.onMarkerMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.onMarkerRelease(this);
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && mListener != null) mListener.onMarkerFocus(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mListener == null) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Passes -1 or +1 as the drag step; a held key repeats onKeyDown, so each repeat
                // adds another step.
                mListener.onMarkerDrag(this, -1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mListener.onMarkerDrag(this, 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mListener.onMarkerDone();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            mListener.onMarkerStop();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
