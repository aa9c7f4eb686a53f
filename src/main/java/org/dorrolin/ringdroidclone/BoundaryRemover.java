/*
 * Runnable that deletes one boundary marker from the editing activity. It looks up the marker for
 * boundaryIndex, removes its view and its entry under the shared lock, bumps boundaryCount, hides
 * the overlay, marks the edit dirty and redraws.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class BoundaryRemover implements Runnable {
    final RingdroidEditActivity owner;
    final int boundaryIndex;
    BoundaryRemover(RingdroidEditActivity o, int boundaryIndex) {
        this.owner = o;
        this.boundaryIndex = boundaryIndex;
    }
    public void run() {
        FrameMarkerView marker = owner.mMarkers.get(boundaryIndex);

        if(marker != null) {
            owner.container.removeView(marker);
            synchronized( RingdroidEditActivity.lock ) {
                owner.mMarkers.remove(Integer.valueOf(boundaryIndex));
            }
            owner.boundaryCount++;
            owner.overlayView.setVisibility(View.GONE);
            
            owner.dirty = true;
            owner.updateDisplay();
        }
        // Reset even when no marker exists for the index, so a missed lookup still ends the
        // removal.
        owner.removing = false;
    }
}
