/*
 * Answers a click on a flip-card view only by writing a debug log line under the editor's tag, and
 * changes no state.
 */
package org.dorrolin.ringdroidclone;

import android.util.Log;
import android.view.View;

class FlipCardClickListener implements View.OnClickListener {
    final RingdroidEditActivity activity;

    FlipCardClickListener(RingdroidEditActivity act) {
        activity = act;
    }
    @Override
    public void onClick(View v){
        Log.d("RingdroidEditActivity", "XXX flip card");
    }
}
