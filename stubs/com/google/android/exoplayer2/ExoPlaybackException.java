/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
