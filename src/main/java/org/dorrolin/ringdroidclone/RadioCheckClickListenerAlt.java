/*
 * Works like RadioCheckClickListener. A click that leaves the clicked CheckBox checked clears the
 * two boxes passed in, so the clicked one is the only checked box of the three, and unchecking
 * changes nothing.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.CheckBox;

class RadioCheckClickListenerAlt implements View.OnClickListener {
    final CheckBox firstBox;
    final CheckBox secondBox;
    final RingdroidEditActivity activity;

    RadioCheckClickListenerAlt(RingdroidEditActivity in, CheckBox boxA, CheckBox boxB) {
        this.activity = in;
        this.firstBox = boxA;
        this.secondBox = boxB;
    }
    @Override
    public void onClick(View v) {
        if (((CheckBox) v).isChecked()) {
            firstBox.setChecked(false);
            secondBox.setChecked(false);
        }
    }
}
