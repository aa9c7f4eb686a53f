/*
 * When run, shows the stored message and exception through the saver's editor, labelled
 * WriteError.
 */
package org.dorrolin.ringdroidclone;

class WriteErrorRunnable implements Runnable {
	final SaveFileThread saver;
	final CharSequence message;
	final Exception exception;
	WriteErrorRunnable(SaveFileThread saver, CharSequence message, Exception e) {
		this.saver = saver;
		this.message = message;
		this.exception = e;
	}
	@Override
	public void run() {
		saver.editor.showError("WriteError", message, exception);
	}
}
