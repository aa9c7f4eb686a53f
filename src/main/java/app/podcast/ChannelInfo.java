/*
 * Holds one feed channel as public fields that parsers fill and callers read directly; every text
 * except link starts empty, and link starts null.
 */
package app.podcast;

/**
 * A feed's channel (texts are empty where the feed gives none): link is the feed's own URL, url its web site; dates are Unix seconds.
 */
public class ChannelInfo {
    public String author = "";
    public String image = "";
    public String title = "";
    public String url = "";
    public String link;
    public String summary = "";
    public String category = "";
    public long lastBuildDate;
    public long date;
    public long created;
}
