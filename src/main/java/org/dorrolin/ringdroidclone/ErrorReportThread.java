package org.dorrolin.ringdroidclone;

/**
 * Background thread that has the activity post an error to the server's err endpoint.
 */
class ErrorReportThread extends Thread {
	final CharSequence message;
	final Exception exception;
	final RingdroidEditActivity outer;
	ErrorReportThread(RingdroidEditActivity outer, CharSequence message, Exception e) {
		this.outer = outer;
		this.message = message;
		this.exception = e;
	}
	@Override
	public void run() {
		// The message and exception are posted on this thread instead of the one that started it.
		outer.postToServer("http://stats.example/err", message, exception);
	}
}
