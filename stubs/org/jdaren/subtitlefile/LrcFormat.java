/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * LrcFormat reads lyrics (.lrc): [mm:ss.xx] tags, each line lasting until the next, with [offset:].
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        TreeMap<Integer, String> lines = new TreeMap<Integer, String>();
        int offset = 0;
        Pattern tag = Pattern.compile("\\[(\\d+:\\d+(?:[.:]\\d+)?)\\]");
        for (String line : readLines(input, encoding)) {
            Matcher offsetTag = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]").matcher(line);
            if (offsetTag.find()) offset = Integer.parseInt(offsetTag.group(1));
            Matcher times = tag.matcher(line);
            int textStart = 0;
            java.util.ArrayList<Integer> starts = new java.util.ArrayList<Integer>();
            while (times.find() && times.start() == textStart) {
                String[] parts = times.group(1).split("[:.]");
                int ms = Integer.parseInt(parts[0]) * 60000 + Integer.parseInt(parts[1]) * 1000;
                if (parts.length > 2) ms += Integer.parseInt((parts[2] + "00").substring(0, 3));
                starts.add(ms);
                textStart = times.end();
            }
            for (int start : starts) lines.put(start, line.substring(textStart));
        }
        SubtitleTrack track = newTrack(fileName);
        for (Integer start : lines.keySet()) {
            Integer next = lines.higherKey(start);
            // A lyric line's time is when it is sung; a positive offset makes lines come earlier.
            int from = Math.max(0, start - offset);
            add(track, from, next != null ? Math.max(from, next - offset) : from + 5000, lines.get(start));
        }
        if (track.captions.isEmpty()) throw new IOException("No timed lyric in " + fileName);
        return new SubtitleTrack[] { track };
    }
}
