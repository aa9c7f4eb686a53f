/*
 * Runnable that reloads the edit activity's current file, reached through the owning
 * PrevFileClickListener.
 */
package org.dorrolin.ringdroidclone;

class ReloadEditFileRunnable implements Runnable {
	final PrevFileClickListener owner;

	ReloadEditFileRunnable(PrevFileClickListener owner) { this.owner = owner; }
	@Override
	public void run() {
		owner.activity.loadFromFile( owner.activity.mFilename );
	}
}
