/*
 * Runs on the UI thread after a load ends: it counts as success only while still loading with the
 * expected frame count, otherwise it refreshes the cache when mCacheTime is positive and disables
 * the controls.
 */
package org.dorrolin.ringdroidclone;

class LoadCompleteRunnable implements Runnable {

	final SoundFileLoadThread owner;

	LoadCompleteRunnable( SoundFileLoadThread owner ) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.outer.setLoadingState( false );
		if (owner.outer.mIsLoading && owner.outer.mSoundFile.getNumFrames() == owner.outer.mExpectedFrames) {
			owner.outer.onLoadedSuccessfully();
		} else {
			if ( owner.outer.mCacheTime > 0 ) {
				owner.outer.updateCache();
			}

		    owner.outer.mContinueOnLoad = false;
		    owner.outer.enableControls(false);
		}
	}

}
