/*
 * Fetches a caption file over HTTP and accepts it only if its first line starts with the
 * Scenarist_SCC header. It saves the lines unchanged beside the caller's filename and then returns
 * them. Any failure returns null.
 */
package app.podcast;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads CNN's Scenarist captions (.scc) as they are, into filename + ".tmp", where the
 * caller looks for them; the lines are returned too.
 */
public class CnnSubtitleDownloader implements SubtitleSource {
    @Override
    public String[] loadSubtitles(String url, String filename, String lang) {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) lines.add(line);
            in.close();
            // An empty reply, or one whose first line lacks the header, returns null and leaves no
            // .tmp file behind.
            if (lines.isEmpty() || !lines.get(0).startsWith("Scenarist_SCC")) return null;
            FileWriter out = new FileWriter(filename + ".tmp");
            // Each line is written with a plain "\n", so the saved file always has Unix line
            // endings whatever the server sent.
            for (String l : lines) out.write(l + "\n");
            out.close();
        } catch (Exception e) {
            Log.d("CNNSubtitle", e.getClass() + "--" + e.getMessage());
            return null;
        }
        return lines.toArray(new String[0]);
    }
}
