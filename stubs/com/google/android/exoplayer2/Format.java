/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2;

/** The format of a track: here only a video track's size. */
public final class Format {
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
