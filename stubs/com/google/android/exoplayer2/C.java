/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
}
