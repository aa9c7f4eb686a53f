/*
 * Calls execute on the edit activity's loadTask when this runnable is run.
 */
package org.dorrolin.ringdroidclone;

class AsyncStartRunnable implements Runnable {
	final RingdroidEditActivity outer;

	AsyncStartRunnable( RingdroidEditActivity owner ) {
		this.outer = owner;
	}

	@Override
	public void run() {
	    outer.loadTask.execute();
	}

}
