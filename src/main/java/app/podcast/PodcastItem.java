/*
 * Carries one episode as public fields that a feed parser fills; it implements Podcast.Entry so it
 * can be returned among a feed's entries. data and link start null.
 */
package app.podcast;

import org.dorrolin.download.Podcast;

/**
 * One episode of a feed (texts are empty where the feed gives none): its media (data, size, type), texts, date (Unix seconds), duration
 * (milliseconds) and the channel (group) it belongs to.
 */
public class PodcastItem implements Podcast.Entry {
    public String author = "";
    public String data;
    public long date;
    public long group;
    public String image = "";
    public String link;
    public String size = "";
    public String summary = "";
    public String title = "";
    public String type = "";
    public long duration;
}
