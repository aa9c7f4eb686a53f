/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * SccFormat reads Scenarist (.scc): the printable characters of each timed line of CEA-608 byte pairs.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;

public class SccFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        SubtitleTrack track = newTrack(fileName);
        int start = -1;
        String text = "";
        for (String line : readLines(input, encoding)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 2 || !fields[0].matches("\\d+:\\d+:\\d+[:;]\\d+")) continue;
            String[] clock = fields[0].split("[:;]");
            int time = ((Integer.parseInt(clock[0]) * 60 + Integer.parseInt(clock[1])) * 60
                    + Integer.parseInt(clock[2])) * 1000 + Integer.parseInt(clock[3]) * 1000 / 30;
            StringBuilder chars = new StringBuilder();
            for (int i = 1; i < fields.length; i++) {
                if (!fields[i].matches("[0-9a-fA-F]{4}")) continue;
                int first = Integer.parseInt(fields[i].substring(0, 2), 16) & 0x7f;
                int second = Integer.parseInt(fields[i].substring(2), 16) & 0x7f;
                if (first < 0x20) {
                    // A control code; a row change starts a new line.
                    if (second >= 0x40 && chars.length() > 0 && chars.charAt(chars.length() - 1) != '\n') chars.append('\n');
                    continue;
                }
                chars.append((char) first);
                if (second >= 0x20) chars.append((char) second);
            }
            if (start >= 0) add(track, start, time, text);
            start = time;
            text = chars.toString();
        }
        if (start >= 0) add(track, start, start + 3000, text);
        if (track.captions.isEmpty()) throw new IOException("No SCC caption in " + fileName);
        return new SubtitleTrack[] { track };
    }
}
