/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * AssFormat reads SubStation Alpha (.ass, .ssa): the Dialogue lines of [Events], without override tags.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AssFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        SubtitleTrack track = newTrack(fileName);
        List<String> format = Arrays.asList("layer", "start", "end", "style", "name", "marginl", "marginr", "marginv", "effect", "text");
        for (String line : readLines(input, encoding)) {
            if (line.startsWith("Format:")) {
                format = Arrays.asList(line.substring(7).toLowerCase().replace(" ", "").split(","));
            } else if (line.startsWith("Dialogue:")) {
                String[] fields = line.substring(9).split(",", format.size());
                if (fields.length < format.size()) continue;
                String text = fields[format.indexOf("text")].replaceAll("\\{[^}]*\\}", "")
                        .replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ");
                add(track, TimeCode.parseClock(fields[format.indexOf("start")]),
                        TimeCode.parseClock(fields[format.indexOf("end")]), text);
            }
        }
        if (track.captions.isEmpty()) throw new IOException("No ASS dialogue in " + fileName);
        return new SubtitleTrack[] { track };
    }
}
