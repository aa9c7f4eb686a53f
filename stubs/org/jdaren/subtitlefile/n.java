/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * n is SubtitleTrack under its short name: iU is its captions and lU its flag built.
 */
package org.jdaren.subtitlefile;

import java.util.TreeMap;

public class n extends SubtitleTrack {
    public final TreeMap<Integer, Caption> iU = captions;
    public boolean lU;
}
