/*
 * Lets a caller fetch subtitles from any supported site with the same loadSubtitles call.
 */
package app.podcast;

/**
 * Fetches the subtitles or transcript of a page and returns them as the lines of the file to save.
 */
public interface SubtitleSource {
    String[] loadSubtitles(String url, String filename, String lang);
}
