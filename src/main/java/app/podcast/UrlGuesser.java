/*
 * Resolves a page address to a media address in two steps. First, mediaLink checks whether the
 * address already ends in a known extension, which costs no network access. Otherwise the page is
 * fetched and scanned line by line with MEDIA, and the first match is resolved against the page
 * address. A failure or no match gives null.
 */
package app.podcast;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the media file of a web page: the first link or source whose address ends in an audio or
 * video extension. A media address is its own answer.
 */
public class UrlGuesser {
    /**
     * Group 1 is the quoted address, which may carry a query, and group 2 is its extension; e.g.
     * src="/a/b.mp3?x=1" gives "/a/b.mp3?x=1" and "mp3".
     */
    private static final Pattern MEDIA = Pattern.compile(
            "(?:href|src|content|url)\\s*=\\s*[\"']([^\"']+\\.(mp3|m4a|mp4|ogg|wav)(?:\\?[^\"']*)?)[\"']",
            Pattern.CASE_INSENSITIVE);

    public static String guessUrl(String pageUrl) {
        // A media address is returned as is, without fetching anything.
        MediaLink link = mediaLink(pageUrl);
        if (link != null) return link.url;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                // Matching is per line, so an attribute split across lines is missed; the first
                // match on the page wins.
                while ((line = in.readLine()) != null) {
                    Matcher m = MEDIA.matcher(line);
                    if (m.find()) {
                        link = new MediaLink(m.group(2).toLowerCase(), typeOf(m.group(2)),
                                new URL(new URL(pageUrl), m.group(1).replace("&amp;", "&")).toString());
                        return link.url;
                    }
                }
            } finally {
                // The finally block closes the reader on the early return as well.
                in.close();
            }
        } catch (Exception e) {
            Log.d("UrlGuesser", e.getClass() + "--" + e.getMessage());
        }
        // Reached when no line matched or the fetch threw.
        return null;
    }

    private static MediaLink mediaLink(String url) {
        Matcher m = Pattern.compile("\\.(mp3|m4a|mp4|ogg|wav)(\\?.*)?$", Pattern.CASE_INSENSITIVE).matcher(url);
        return m.find() ? new MediaLink(m.group(1).toLowerCase(), typeOf(m.group(1)), url) : null;
    }

    private static String typeOf(String extension) {
        // Only mp4 is treated as video; every other extension maps to "audio/" plus the lowercased
        // extension, e.g. "M4A" gives "audio/m4a".
        return extension.equalsIgnoreCase("mp4") ? "video/mp4" : "audio/" + extension.toLowerCase();
    }
}
