/*
 * Feeds progress fractions into a ProgressDialog and returns the activity's keepGoing flag as the
 * signal to continue.
 */
package org.dorrolin.ringdroidclone;

import android.app.ProgressDialog;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;

class ProgressDialogListener implements ProgressListener {
    ProgressDialogListener(RingdroidSelectActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    public boolean reportProgress(double fractionComplete) {
        long now = System.currentTimeMillis();

        // Updates are throttled to one per 100 ms through a timestamp kept on the activity. For
        // example, with a max of 100 and a fraction of 0.37, the bar is set to 37.
        if(now - activity.lastProgressUpdate > 100) {
            double progress = (double)progressDialog.getMax();

            progressDialog.setProgress((int)(progress * fractionComplete));
            activity.lastProgressUpdate = now;
        }

        return activity.keepGoing;
    }

    final RingdroidSelectActivity activity;
    final ProgressDialog progressDialog;
}
