/*
 * Forwards every click on the view it is attached to straight to the select activity's
 * onButtonClicked, without looking at the sender.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

/**
 * Onclick listeners
 */
class ButtonClickListener implements View.OnClickListener {
    final RingdroidSelectActivity activity;

    ButtonClickListener(RingdroidSelectActivity ac) {
        activity = ac;
    }

    @Override
    public void onClick(View sender) {
        activity.onButtonClicked();
    }
}
