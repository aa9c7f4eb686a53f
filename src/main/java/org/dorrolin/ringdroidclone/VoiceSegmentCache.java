/*
 * Serializable record of scale and gain values, an int bounds array and a count.
 */
package org.dorrolin.ringdroidclone;

import java.io.Serializable;

public class VoiceSegmentCache implements Serializable {
	private static final long serialVersionUID = 2017031718L;
	public double scalefactor;
	public double mingain;
	public double maxgain;
	public int[] bounds;
	public int number;
}
