/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * StlFormat reads Spruce STL (.stl): "start , end , text" lines, times in frames at 25 per second.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;

public class StlFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        SubtitleTrack track = newTrack(fileName);
        for (String line : readLines(input, encoding)) {
            String[] fields = line.split(",", 3);
            if (line.startsWith("//") || line.startsWith("$") || fields.length < 3) continue;
            try {
                add(track, clock(fields[0]), clock(fields[1]), fields[2].replace("|", "\n"));
            } catch (NumberFormatException notTimed) {
                // not a caption line
            }
        }
        if (track.captions.isEmpty()) throw new IOException("No STL caption in " + fileName);
        return new SubtitleTrack[] { track };
    }

    private static int clock(String value) {
        String[] parts = value.trim().split(":");
        if (parts.length != 4) throw new NumberFormatException(value);
        return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60
                + Integer.parseInt(parts[2])) * 1000 + Integer.parseInt(parts[3]) * 40;
    }
}
