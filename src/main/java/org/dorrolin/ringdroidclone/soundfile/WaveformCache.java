/*
 * Holds a reader's frame gains, lengths, count and first frame offset. saveCache serializes it
 * gzipped, and loadCache reads it back, accepting only this class and int[].
 */
package org.dorrolin.ringdroidclone.soundfile;

import java.io.Serializable;

/**
 * The frame table of a scanned sound file, kept on disk so that the next load can skip the scan.
 */
public class WaveformCache implements Serializable {
	/**
	 * Keep this value unchanged, or caches written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 2017031719L;
	public int[] frameGains;
	public int[] frameLens;
	public int numFrames;
	/**
	 * The byte offset of frame 0 only; no other frame offsets are stored.
	 */
	public long offset;
}
