/*
 * Replacement for the subtitle library org.jdaren.subtitlefile, which no registry serves.
 * TedFormat reads TED's caption JSON (.ted): captions with startTime and duration in milliseconds.
 */
package org.jdaren.subtitlefile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

public class TedFormat extends SubtitleFormat {
    @Override
    public SubtitleTrack[] parseFile(String fileName, InputStream input, String encoding) throws IOException {
        StringBuilder json = new StringBuilder();
        for (String line : readLines(input, encoding)) json.append(line).append('\n');
        SubtitleTrack track = newTrack(fileName);
        try {
            JSONArray captions = new JSONObject(json.toString()).getJSONArray("captions");
            for (int k = 0; k < captions.length(); k++) {
                JSONObject caption = captions.getJSONObject(k);
                int start = caption.getInt("startTime");
                add(track, start, start + caption.getInt("duration"), caption.getString("content"));
            }
        } catch (JSONException e) {
            throw new IOException("Not TED captions: " + fileName, e);
        }
        if (track.captions.isEmpty()) throw new IOException("No TED caption in " + fileName);
        return new SubtitleTrack[] { track };
    }
}
