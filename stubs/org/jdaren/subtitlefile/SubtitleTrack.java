/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * A track of captions, kept in order of their start in milliseconds, which is their key.
 */
package org.jdaren.subtitlefile;

import java.util.Map;
import java.util.TreeMap;

public class SubtitleTrack {
    public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
    /** Set where the track holds plain text without timings (a transcript). */
    public boolean transcript;
    /** Set by a caller once the track is complete, before it is written. */
    public boolean built;
    public String fileName;
    public String language = "";

    public Caption getCaption(Integer key) {
        return key == null ? null : captions.get(key);
    }

    /**
     * The key of the caption shown at msec: the last one starting before msec + lookAhead, if it
     * has not ended by msec; else -1. The key where a previous search stopped is not needed.
     */
    public Integer findCaptionStart(int msec, Integer fromKey, int lookAhead) {
        Map.Entry<Integer, Caption> entry = captions.floorEntry(msec + lookAhead);
        if (entry == null) return -1;
        Time end = entry.getValue().end;
        if (end != null && end.toMillis() > entry.getKey() && msec >= end.toMillis()) return -1;
        return entry.getKey();
    }
}
