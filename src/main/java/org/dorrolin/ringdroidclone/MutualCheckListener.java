/*
 * A click listener for a check box: when the click leaves that box checked, it clears the two
 * other boxes it was given, and a click that unchecks it changes nothing.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.CheckBox;

class MutualCheckListener implements View.OnClickListener {
    MutualCheckListener(RingdroidEditActivity owner, CheckBox checkBox, CheckBox checkBox2) {
        this.owner = owner;
        this.checkBoxA = checkBox;
        this.checkBoxB = checkBox2;
    }

    final RingdroidEditActivity owner;
    final  CheckBox checkBoxA;
    final  CheckBox checkBoxB;
    public void onClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            checkBoxA.setChecked(false);
            checkBoxB.setChecked(false);
        }
    }
}
