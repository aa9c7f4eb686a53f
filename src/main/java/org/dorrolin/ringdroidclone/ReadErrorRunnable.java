/*
 * Reports a failed sound file read through the loading thread's outer activity: it stores the
 * exception text as the error message, then shows the read error together with the exception.
 */
package org.dorrolin.ringdroidclone;

class ReadErrorRunnable implements Runnable {

    ReadErrorRunnable(SoundFileLoadThread owner, final Exception exception) {
        this.owner = owner;
        this.exception = exception;
    }

    final SoundFileLoadThread owner;
    private final Exception exception;

    public void run() {
        owner.outer.setErrorMessage(exception.toString());
        owner.outer.showError("ReadError", owner.outer.getResources().getText(R.string.read_error), exception);
    }

};
