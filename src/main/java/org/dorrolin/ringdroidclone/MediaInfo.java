/*
 * Plain holder for a media item's title and duration.
 */
package org.dorrolin.ringdroidclone;

public class MediaInfo {
	public String title;
	public long duration;
}
