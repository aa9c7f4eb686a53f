/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Keeps only the Uri and the bounds, whereas ExoPlayer's version wraps the inner source and clips
 * its periods.
 */
public class ClippingMediaSource implements MediaSource {
    private final MediaSource source;
    private final long startUs;
    private final long endUs;

    public ClippingMediaSource(MediaSource source, long startPositionUs, long endPositionUs) {
        this.source = source;
        this.startUs = startPositionUs;
        this.endUs = endPositionUs;
    }

    public Uri getUri() {
        return source.getUri();
    }

    public long getStartUs() {
        return source.getStartUs() + startUs;
    }

    public long getEndUs() {
        return source.getStartUs() + endUs;
    }
}
