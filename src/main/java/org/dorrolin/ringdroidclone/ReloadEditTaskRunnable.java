/*
 * Runnable that reloads the current mFilename through the owner of the owning
 * NextFileClickListener.
 */
package org.dorrolin.ringdroidclone;

class ReloadEditTaskRunnable implements Runnable {
	final NextFileClickListener owner;

	ReloadEditTaskRunnable(NextFileClickListener owner) { this.owner = owner; }
	@Override
	public void run() {
		owner.owner.loadFromFile(owner.owner.mFilename);
	}
}
