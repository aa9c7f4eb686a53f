/*
 * Click handler for the step-up button. It raises the step through adjustStep(true), puts the
 * returned text in the given label, and then sets the tints so only the button for the direction
 * the offset now leans is highlighted. The button field holds the opposite button.
 */
package org.dorrolin.ringdroidclone;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * After adjustStep(true) updates the label, a positive stepOffset tints the clicked button. At
 * zero, only the other button's tint is cleared, and a negative offset changes no tint.
 */
class StepUpClickListener implements View.OnClickListener {
    final RingdroidEditActivity activity;
    final TextView textView;
    final ImageButton button;

    StepUpClickListener(RingdroidEditActivity activity, TextView textView, ImageButton button) {
        this.activity = activity;
        this.textView = textView;
        this.button = button;
    }
    @Override
    public void onClick(View v) {
        textView.setText(activity.adjustStep(true));
        // Example: from stepOffset -1, an up click gives 0 and clears the down button's highlight;
        // another click gives 1 and highlights this button.
        if(activity.stepOffset == 0) {
            button.clearColorFilter();
        }else if ( activity.stepOffset > 0 ) {
            // v, the clicked view, is cast to ImageButton, so this listener must be set on an
            // ImageButton.
            int accentColor = Color.parseColor("#06CDFF");
            ((ImageButton) v).setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            button.clearColorFilter();
        }
    }
}
