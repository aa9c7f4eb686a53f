package org.dorrolin.ringdroidclone;

/**
 * Background thread that has the activity post to the server's add endpoint.
 */
class AddUrlThread extends Thread {
	final RingdroidEditActivity outer;
	AddUrlThread(RingdroidEditActivity outer) {
		this.outer = outer;
	}
	
	@Override
	public void run() {
		// Runs the post on this thread. No message or exception is sent.
		outer.postToServer("http://stats.example/add", null, null);
	}
}
