/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** Keeps the tracks the player found for each renderer, and which renderers are disabled. */
public abstract class MappingTrackSelector {
    private MappedTrackInfo currentInfo;
    private final boolean[] disabled = new boolean[2];

    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] groups;

        public MappedTrackInfo(TrackGroupArray[] groups) {
            this.groups = groups;
            this.length = groups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return groups[rendererIndex];
        }
    }

    /** Called by the player once it has found the tracks of the prepared source. */
    public void onTracksMapped(MappedTrackInfo info) {
        currentInfo = info;
    }

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentInfo;
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        // The flag is only stored here, and the array allows indexes 0 and 1 only. ExoPlayer's
        // selector re-selects tracks so that the disabled renderer stops.
        this.disabled[rendererIndex] = disabled;
    }
}
