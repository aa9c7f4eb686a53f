/*
 * When run, sets the loading thread's progress dialog title to the loading text.
 */
package org.dorrolin.ringdroidclone;

class SetLoadingTitleRunnable implements Runnable {

    SetLoadingTitleRunnable(SoundFileLoadThread owner) {
        this.owner = owner;
    }

    final SoundFileLoadThread owner;
    public void run() {
        owner.outer.mProgressDialog.setTitle(R.string.progress_dialog_loading);
    }
};
