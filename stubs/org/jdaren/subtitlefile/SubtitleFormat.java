/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * The reader of one subtitle format, and the helpers that the readers share.
 */
package org.jdaren.subtitlefile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class SubtitleFormat {
    /** Reads the tracks of a file of this format. */
    public abstract SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException;

    static List<String> readLines(InputStream input, String encoding) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, encoding == null ? "UTF-8" : encoding));
        List<String> lines = new ArrayList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            if (lines.isEmpty() && line.startsWith("\uFEFF")) line = line.substring(1);
            lines.add(line);
        }
        reader.close();
        return lines;
    }

    static SubtitleTrack newTrack(String fileName) {
        SubtitleTrack track = new SubtitleTrack();
        track.fileName = fileName;
        return track;
    }

    /** Adds a caption; text for a start already taken is added to that caption. */
    static void add(SubtitleTrack track, int start, int end, String text) {
        text = text.trim();
        if (text.length() == 0) return;
        Caption caption = track.captions.get(start);
        if (caption != null) {
            caption.content += "\n" + text;
            caption.end.setMillis(Math.max(caption.end.toMillis(), end));
            return;
        }
        caption = new Caption();
        caption.start = new Time(start);
        caption.end = new Time(end);
        caption.content = text;
        track.captions.put(start, caption);
    }

    /** Text of HTML: line breaks kept, tags dropped, entities decoded. */
    static String htmlText(String html) {
        String text = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>|</h\\d>", "\n").replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'");
        java.util.regex.Matcher entity = java.util.regex.Pattern.compile("&#(\\d+);").matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (entity.find()) {
            entity.appendReplacement(decoded, java.util.regex.Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(entity.group(1)))));
        }
        entity.appendTail(decoded);
        return decoded.toString().replace("&amp;", "&").replaceAll("[ \\t]+", " ").replaceAll(" ?\n ?", "\n");
    }
}
