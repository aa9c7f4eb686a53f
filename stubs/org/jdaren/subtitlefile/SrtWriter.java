/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * Writes a track as SubRip (SRT) lines.
 */
package org.jdaren.subtitlefile;

import java.util.ArrayList;

public class SrtWriter {
    public String[] format(SubtitleTrack track) {
        ArrayList<String> lines = new ArrayList<String>();
        int number = 1;
        for (Caption caption : track.captions.values()) {
            lines.add(String.valueOf(number++));
            lines.add(clock(caption.start.toMillis()) + " --> " + clock(caption.end.toMillis()));
            for (String text : caption.content.split("\n")) lines.add(text);
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }

    private static String clock(int ms) {
        return String.format("%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
