/*
 * Detects flings on the owner's view and hands the dominant axis to one of the owner's four
 * gesture actions, ignoring flings that are too short or too slow.
 */
package org.dorrolin.ringdroidclone;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns swipes into the four gesture actions of a GestureTouchListener: one down, two right,
 * three left, four up.
 */
class GestureEventListener extends GestureDetector.SimpleOnGestureListener {
    private static final int MIN_DISTANCE = 100;
    private static final int MIN_VELOCITY = 100;
    final GestureTouchListener owner;

    GestureEventListener(GestureTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true for the down event is what lets the detector go on to report the fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null) return false;
        float dx = end.getX() - start.getX();
        float dy = end.getY() - start.getY();
        // Whichever axis moved farther decides; a diagonal with dx 150 and dy -120 counts as
        // horizontal and, if fast enough, calls action two.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) < MIN_DISTANCE || Math.abs(velocityX) < MIN_VELOCITY) return false;
            if (dx > 0) owner.gestureActionTwo();
            else owner.gestureActionThree();
        } else {
            if (Math.abs(dy) < MIN_DISTANCE || Math.abs(velocityY) < MIN_VELOCITY) return false;
            if (dy > 0) owner.gestureActionOne();
            else owner.gestureActionFour();
        }
        return true;
    }
}
