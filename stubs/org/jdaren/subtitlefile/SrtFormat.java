/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * SrtFormat is the SubRip (SRT) format: it reads it, and writes a track through SrtWriter.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SrtFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        List<String> lines = readLines(input, encoding);
        SubtitleTrack track = newTrack(fileName);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int arrow = line.indexOf("-->");
            if (arrow < 0) continue;
            int start = TimeCode.parseClock(line.substring(0, arrow));
            String endText = line.substring(arrow + 3).trim().split("\\s+")[0];
            int end = TimeCode.parseClock(endText);
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.size() && lines.get(i + 1).trim().length() > 0) {
                text.append(lines.get(++i)).append('\n');
            }
            add(track, start, end, htmlText(text.toString()));
        }
        if (track.captions.isEmpty()) throw new IOException("No SRT caption in " + fileName);
        return new SubtitleTrack[] { track };
    }

    public String[] format(SubtitleTrack track) {
        return new SrtWriter().format(track);
    }
}
