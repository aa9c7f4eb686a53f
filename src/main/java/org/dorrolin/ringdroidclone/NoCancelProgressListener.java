/*
 * Progress callback that returns true whatever fraction arrives, so a save using it is never
 * cancelled from here.
 */
package org.dorrolin.ringdroidclone;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;

class NoCancelProgressListener implements ProgressListener {

	final SaveFileThread saver;
	NoCancelProgressListener(SaveFileThread saver) {
		this.saver = saver;
	}
	
	// never cancels
	@Override
	public boolean reportProgress(double frac) {
		return true;
	}
}
