/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * c_2 reads an HTML page as a transcript: its text as one caption, lU set when it has text.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;

public class c_2 extends m {
    @Override
    public n[] a(String fileName, InputStream input, String encoding) throws IOException {
        StringBuilder html = new StringBuilder();
        for (String line : readLines(input, encoding)) html.append(line).append(' ');
        String body = html.toString().replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", "");
        n track = newTrack(fileName);
        add(track, 0, 0, htmlText(body).replaceAll("\n{3,}", "\n\n"));
        track.lU = !track.iU.isEmpty();
        return new n[] { track };
    }
}
