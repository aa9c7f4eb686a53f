/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * SamiFormat reads SAMI (.smi): one track per caption class, each caption lasting until the next SYNC.
 */
package org.jdaren.subtitlefile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamiFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        StringBuilder all = new StringBuilder();
        for (String line : readLines(input, encoding)) all.append(line).append('\n');
        String text = all.toString();

        Map<String, String> languages = new LinkedHashMap<String, String>();
        Matcher style = Pattern.compile("\\.(\\w+)\\s*\\{[^}]*?lang:\\s*([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(text);
        while (style.find()) languages.put(style.group(1).toUpperCase(), style.group(2));

        // Each SYNC: its start and, per class, its text ("&nbsp;" alone clears the class).
        Matcher sync = Pattern.compile("<sync[^>]*start\\s*=\\s*\"?(\\d+)[^>]*>", Pattern.CASE_INSENSITIVE).matcher(text);
        ArrayList<Integer> starts = new ArrayList<Integer>();
        ArrayList<Integer> bodies = new ArrayList<Integer>();
        while (sync.find()) {
            starts.add(Integer.parseInt(sync.group(1)));
            bodies.add(sync.end());
        }
        Map<String, SubtitleTrack> tracks = new LinkedHashMap<String, SubtitleTrack>();
        Map<String, Integer> openStart = new LinkedHashMap<String, Integer>();
        Map<String, String> openText = new LinkedHashMap<String, String>();
        Pattern paragraph = Pattern.compile("<p[^>]*class\\s*=\\s*\"?(\\w+)[^>]*>(.*?)(?=<p[\\s>]|$)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        for (int s = 0; s < starts.size(); s++) {
            int end = s + 1 < starts.size() ? text.lastIndexOf('<', bodies.get(s + 1) - 1) : text.length();
            String body = text.substring(bodies.get(s), Math.max(bodies.get(s), end)).replaceAll("(?is)</body>.*", "");
            Matcher p = paragraph.matcher(body);
            while (p.find()) {
                String cls = p.group(1).toUpperCase();
                if (!tracks.containsKey(cls)) {
                    SubtitleTrack track = newTrack(fileName);
                    String lang = languages.get(cls);
                    track.language = lang != null ? lang : cls.replaceAll("(?i)cc$", "").toLowerCase();
                    tracks.put(cls, track);
                }
                if (openStart.containsKey(cls)) {
                    add(tracks.get(cls), openStart.remove(cls), starts.get(s), openText.remove(cls));
                }
                String caption = htmlText(p.group(2)).trim();
                if (caption.length() > 0) {
                    openStart.put(cls, starts.get(s));
                    openText.put(cls, caption);
                }
            }
        }
        for (String cls : openStart.keySet()) {
            add(tracks.get(cls), openStart.get(cls), openStart.get(cls) + 3000, openText.get(cls));
        }
        if (tracks.isEmpty()) throw new IOException("No SAMI caption in " + fileName);
        return tracks.values().toArray(new SubtitleTrack[0]);
    }
}
