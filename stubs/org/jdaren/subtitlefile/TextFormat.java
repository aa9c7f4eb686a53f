/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * TextFormat reads plain text as a transcript: one caption holding the whole text, and transcript set.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;

public class TextFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : readLines(input, encoding)) text.append(line).append('\n');
        SubtitleTrack track = newTrack(fileName);
        add(track, 0, 0, text.toString());
        track.transcript = true;
        return new SubtitleTrack[] { track };
    }
}
