/*
 * Runs the activity's save on a background thread while a dialog is shown. Afterwards it dismisses
 * the dialog and posts an optional follow-up Runnable to the UI thread.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.os.AsyncTask;

class WaitDialogTask extends AsyncTask<Void, Void, Void> {
    WaitDialogTask(RingdroidEditActivity activity, AlertDialog dlg, Runnable action){
        this.activity = activity;
        this.dialog = dlg;
        this.onDone = action;
    }

    @Override
    protected void onPreExecute(){
        // Both showing the dialog and saving require a pending save and a finished load task. The
        // check is made again in doInBackground, so the save runs only if the condition still
        // holds there.
        if(activity.pendingSave == true && activity.loadTask != null && activity.loadTask.getStatus() == Status.FINISHED){
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... unused) {
        if(activity.pendingSave == true && activity.loadTask != null && activity.loadTask.getStatus() == Status.FINISHED){
            activity.save();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void unused){
        // isShowing covers the case where onPreExecute never showed the dialog; onDone is posted
        // either way.
        if(dialog.isShowing()) {
            dialog.dismiss();
        }

        if(onDone != null){
            activity.runOnUiThread(onDone);
        }
    }

    final RingdroidEditActivity activity;
    final AlertDialog dialog;
    final Runnable onDone;
}
