/*
 * Feeds file-loading progress into the owner's progress dialog, at most once every 100 ms. It
 * returns the owner's mLoadingKeepGoing flag so the loader can be told to stop.
 */
package org.dorrolin.ringdroidclone;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;

class LoadProgressListener implements ProgressListener {
    LoadProgressListener(RingdroidEditActivity owner) {
      this.owner = owner;
    }

    @Override
    public boolean reportProgress(double fractionComplete) {
      long now = System.currentTimeMillis();
      if (now - owner.mLoadingLastUpdateTime > 100) {
        // The fraction is scaled by the dialog's max; for example, 0.25 of a max of 100 sets 25.
        owner.mProgressDialog.setProgress(
            (int) (owner.mProgressDialog.getMax() * fractionComplete));
        owner.mLoadingLastUpdateTime = now;
      }
      return owner.mLoadingKeepGoing;
    }

    final RingdroidEditActivity owner;
  }
