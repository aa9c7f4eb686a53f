/*
 * Reports an unsupported file extension through showError on the load thread's outer object,
 * passing the filename and a new exception that carries no message.
 */
package org.dorrolin.ringdroidclone;

class UnsupportedExtensionRunnable implements Runnable {
    final SoundFileLoadThread outer;
    final String filename;

    UnsupportedExtensionRunnable(SoundFileLoadThread in, String filename) {
        outer = in;
        this.filename = filename;
    }

    public void run() {
        outer.outer.showError(
                "UnsupportedExtension",
                this.filename,
                new Exception());
    }
}
