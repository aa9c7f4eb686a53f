/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * j reads plain text as a transcript: one caption holding the whole text, and lU set.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;

public class j extends m {
    @Override
    public n[] a(String fileName, InputStream input, String encoding) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : readLines(input, encoding)) text.append(line).append('\n');
        n track = newTrack(fileName);
        add(track, 0, 0, text.toString());
        track.lU = true;
        return new n[] { track };
    }
}
