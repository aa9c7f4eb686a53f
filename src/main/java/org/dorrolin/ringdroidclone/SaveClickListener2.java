package org.dorrolin.ringdroidclone;

import android.view.View;

class SaveClickListener2 implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    SaveClickListener2(RingdroidEditActivity editActivity) {
        this.editActivity = editActivity;
    }
    public void onClick(View sender) {
        // Delegates the click to the edit activity's save().
        editActivity.save();
    }
}
