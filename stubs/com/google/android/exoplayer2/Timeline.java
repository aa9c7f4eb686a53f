/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2;

/** The media that a player has prepared: one period of a known or unknown duration. */
public final class Timeline {
    /**
     * ExoPlayer's Timeline is abstract, made of windows and periods.
     */
    public final long durationUs;

    public Timeline(long durationUs) {
        this.durationUs = durationUs;
    }
}
