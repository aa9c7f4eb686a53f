/*
 * Click handler that hides the editor's overlay view and then clears it through clearOverlay.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
    final RingdroidEditActivity owner;

    HideViewClickListener(RingdroidEditActivity o) {
        owner = o;
    }

    public void onClick(View v) {
        owner.overlayView.setVisibility(View.GONE);
        owner.clearOverlay();
    }
}
