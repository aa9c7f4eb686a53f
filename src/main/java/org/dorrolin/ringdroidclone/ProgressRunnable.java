/*
 * When run, calls the editor's handleSaveResult with the saver's title, output name and destFile
 * plus the stored progressValue.
 */
package org.dorrolin.ringdroidclone;

class ProgressRunnable implements Runnable {
	final SaveFileThread saver;
	final int progressValue;
	ProgressRunnable(SaveFileThread saver, int progressValue) {
		this.saver = saver;
		this.progressValue = progressValue;
	}
	@Override
	public void run() {
		saver.editor.handleSaveResult(saver.title, saver.outputName, saver.destFile,
				progressValue);
	}
}
