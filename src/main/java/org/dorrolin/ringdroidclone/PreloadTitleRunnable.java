/*
 * Sets the title of the progress dialog, reached through the load thread's outer field, to the
 * preloading string.
 */
package org.dorrolin.ringdroidclone;

class PreloadTitleRunnable implements Runnable {
    final SoundFileLoadThread outer;

    PreloadTitleRunnable(SoundFileLoadThread in) {
        this.outer = in;
    }

    public void run() {
        outer.outer.mProgressDialog.setTitle(R.string.progress_dialog_preloading);
    }
}
