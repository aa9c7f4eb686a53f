/*
 * Holds a list position and an offset for the select activity, for restoring where a list was
 * scrolled.
 */
package org.dorrolin.ringdroidclone;

class ScrollPosition {
	final RingdroidSelectActivity activity;
	public int position;
	public int offset;
	
	public ScrollPosition(RingdroidSelectActivity activity, int pos, int off) {
		this.activity = activity;
		position = pos;
		offset = off;
	}
}
