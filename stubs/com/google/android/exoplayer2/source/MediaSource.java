/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A source that a player prepares: the media's Uri and the part of it to play, in microseconds. */
public interface MediaSource {
    Uri getUri();

    long getStartUs();

    /** The end of the part to play, or C.TIME_UNSET for the end of the media. */
    long getEndUs();
}
