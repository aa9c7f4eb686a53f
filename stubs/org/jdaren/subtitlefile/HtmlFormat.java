/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * HtmlFormat reads an HTML page as a transcript: its text as one caption, transcript set when it has text.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;

public class HtmlFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        StringBuilder html = new StringBuilder();
        for (String line : readLines(input, encoding)) html.append(line).append(' ');
        String body = html.toString().replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "");
        SubtitleTrack track = newTrack(fileName);
        add(track, 0, 0, htmlText(body).replaceAll("\n{3,}", "\n\n"));
        track.transcript = !track.captions.isEmpty();
        return new SubtitleTrack[] { track };
    }
}
