/*
 * Attaches the editor's player to the video surface: when the surface is created it sets the
 * display and posts a DelayedStartRunnable that calls onSurfaceReady after 200 ms. When the
 * surface is destroyed the display is detached.
 */
package org.dorrolin.ringdroidclone;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final RingdroidEditActivity owner;

    SurfaceCallback(RingdroidEditActivity o) {
        owner = o;
    }

    public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        final Surface surface = holder.getSurface();

        if (surface == null) {
            return;
        }
        // Below API 14 the surface is used even when isValid() reports false; from API 14 on an
        // invalid surface is skipped.
        boolean isApi14Workaround = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            isApi14Workaround = true;
        }
        if (!surface.isValid() && !isApi14Workaround) {
            return;
        }

        if (owner.mPlayer != null) {
            owner.mPlayer.setDisplay(holder);
            owner.mHandler.postDelayed(new DelayedStartRunnable(this), 200);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (owner.mPlayer != null) {
            owner.mPlayer.setDisplay(null); 
        }     
    }
}
