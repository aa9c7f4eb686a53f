/*
 * Downloads a whole story page and collects the text of each paragraph element as one transcript
 * line. It strips inner markup and a few entities, and returns null if either the fetch fails or
 * no paragraph has text.
 */
package app.podcast;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a Storynory story page and returns its text, paragraph by paragraph, as a transcript.
 */
public class StorynorySubtitleDownloader implements SubtitleSource {
    @Override
    public String[] loadSubtitles(String url, String filename, String lang) {
        StringBuilder page = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) page.append(line).append('\n');
            in.close();
        } catch (Exception e) {
            Log.d("StorynorySubtitle", e.getClass() + "--" + e.getMessage());
            return null;
        }
        ArrayList<String> paragraphs = new ArrayList<String>();
        // The lazy group stops at the first closing tag, so each paragraph is a separate match;
        // DOTALL lets it cross lines and CASE_INSENSITIVE accepts <P>.
        Matcher m = Pattern.compile("<p[^>]*>(.*?)</p>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(page);
        while (m.find()) {
            // Inner tags are removed and four entities are decoded, e.g. "<p>Tom&#8217;s
            // <b>cat</b>&nbsp;</p>" becomes "Tom's cat" after the trim.
            String text = m.group(1).replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&#8217;", "'")
                    .replace("&amp;", "&").trim();
            // Paragraphs that are empty after cleaning, such as ones holding only an image tag,
            // are skipped.
            if (text.length() > 0) paragraphs.add(text);
        }
        // No usable paragraph gives null, the same result as a failed fetch.
        return paragraphs.isEmpty() ? null : paragraphs.toArray(new String[0]);
    }
}
