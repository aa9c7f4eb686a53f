/*
 * On click, shows the activity's current step offset in a short toast, then applies that same
 * value through applyValue.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.Toast;

class ToastValueClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;

    ToastValueClickListener(RingdroidEditActivity owner) {
        this.owner = owner;
    }
    public void onClick(View v) {
        Toast.makeText(owner, "" + owner.stepOffset , Toast.LENGTH_SHORT).show();
        owner.applyValue(owner.stepOffset);
    }
}
