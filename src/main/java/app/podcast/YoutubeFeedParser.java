/*
 * Turns a YouTube channel url or feed url into a list of PodcastItem entries parsed from the
 * channel's Atom video feed. A channel id comes from a "/channel/" path, or is scraped from the
 * "externalId" field of a "/user/" or "/c/" page; a url already in feeds/videos.xml form is used
 * as it stands. The original url is fetched a second time to scrape its og:image meta tag for the
 * channel image. The feed is then streamed through the given pull parser. Tags before the first
 * entry fill a ChannelInfo, which is stored through dbAdapter.addOrUpdateChannel when that entry
 * opens, and each entry fills a PodcastItem tagged with the returned group id. The inherited
 * progressListener gets estimated progress and can stop parsing.
 */
package app.podcast;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class YoutubeFeedParser extends FeedParser {

    @Override
    public List parseFeed(PodcastDbAdapter dbAdapter, String feed, int autodownload_max_age, XmlPullParser parser) throws IOException, XmlPullParserException {

        List entries = null;
        PodcastItem currentMessage = null;
        ChannelInfo channelInfo = null;
        String channel_author = "";
        // Current time in epoch seconds, passed to addOrUpdateChannel.
        long now = (new Date()).getTime() / 1000;
        // Stays -1 until the channel has been stored; items created before that carry -1 as their
        // group.
        long current_group_id = -1;

        String channel_image = "";
        String channel_id = "";
        String channel_url = null;

        // The path part after "/channel/" becomes the id, so ".../channel/UCabc/videos?x=1" gives "UCabc".
        int pos = feed.indexOf("/channel/");   // get channel id if it's embedded in the url
        if( pos > 0) {
            channel_id = feed.substring(pos + 9, feed.length()).replaceAll("[/?#].*$", "");
        }
        else if( feed.indexOf("/user/") > 0 || feed.indexOf("/c/") > 0) {
            // get channel id if it's not embedded in the url (e.g. https://www.youtube.com/user/voaannouncements)

            try {
                URL topic = new URL(feed);
                HttpsURLConnection urlConnection = (HttpsURLConnection) topic.openConnection();
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    int pos1 = line.indexOf("\"externalId\":\"");
                    if( pos1 >= 0) {
                        // 14 is the length of "externalId":", so the id is the text up to the next
                        // quote.
                        int end = line.indexOf("\"", pos1 + 14);
                        channel_id = line.substring(pos1 + 14, end);
                        break;
                    }
                }
                br.close();
                in.close();
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any failure fetching or reading the page is reported as an invalid feed url.
                throw new MalformedURLException("Invalid URL: "+feed);
            }
            if( channel_id == null)
                throw new MalformedURLException("Invalid URL: "+feed);
            Log.d("YouTubePodcast", "channel_id = "+channel_id);
        }
        else if( feed.matches(".*/feeds/videos\\.xml\\?(channel_id|user|playlist_id)=.*")) {
            // the url is already a feed url
            channel_url = feed;
        }
        // A found channel id is turned into the standard feed url, so id "UCabc" gives
        // ...videos.xml?channel_id=UCabc. With no id and no ready feed url, the input is rejected.
        if( channel_id != "") {
            channel_url = "https://www.youtube.com/feeds/videos.xml?channel_id="+channel_id;
        }
        else if( channel_url== null)
            throw new MalformedURLException("Invalid URL: "+feed);

        // ==== get the channel image from the Youtube channel page ====

        try {
            // The original url is fetched, not the feed url. Failures here are only logged, and
            // channel_image stays "" when no og:image tag is found.
            URL topic = new URL(feed);
            HttpsURLConnection urlConnection = (HttpsURLConnection) topic.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                int pos1 = line.indexOf("<meta property=\"og:image\" content=\"");
                if( pos1 >= 0) {
                    // 35 is the length of the matched prefix up to the opening quote of content.
                    int end = line.indexOf("\"", pos1 + 35);
                    channel_image = line.substring(pos1 + 35, end);
                    break;
                }
            }
            br.close();
            in.close();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // ==== get videos from Youtube feed ====

        Log.d("YouTubePodcast", "channel_image = " + channel_image);
        URL topic = new URL(channel_url);
        HttpsURLConnection urlConnection = (HttpsURLConnection) topic.openConnection();
        urlConnection.setRequestProperty( "Accept-Encoding", "identity");
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        // getContentLength gives -1 when the length is unknown or too large for an int, so the raw
        // header is then parsed as a long.
        long filesize = urlConnection.getContentLength();
        if(filesize < 0) {
            try {
                filesize = Long.parseLong(urlConnection.getHeaderField("Content-Length"));  // works when the content length is above 2^31 (bytes)
            }
            catch (Exception e) {}
        }
        if(filesize < 0) // the length is unknown, use a default size
            filesize = 100000;
        Log.d("YouTubePodcast", "length = "+filesize);
        parser.setInput(in, null);
        // With the default size, 100000/40 gives an estimate of 2500 parser events.
        long filesize_fakelines = filesize/40;  // extremely vague estimation to show the busy animation
        Log.d("YouTubePodcast", "filesize = "+filesize+", fakelines = "+filesize_fakelines);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH);
        int count = 0;  // Count for tracking the progress
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // update the progress listener
            if (progressListener != null) {
                count++;
                Log.d("YouTubePodcast", "count = "+count+", progress = "+((double)count)*1.0/(double)filesize_fakelines);
                // Once count passes the estimate, the estimate grows by 20. For example, count
                // 2501 moves the estimate to 2520, which gives 0.992, so reported progress keeps
                // creeping toward 1 without passing it.
                if( count > filesize_fakelines)
                    filesize_fakelines += 20;
                boolean ret = progressListener.onProgress(((double)count)*1.0/(double)filesize_fakelines);
                // Returning false stops parsing, and the entries gathered so far are returned; a
                // stop on the very first event returns null, because the list is only created at
                // START_DOCUMENT.
                if( ret == false)
                    break;
            }

            String name;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // The list is created when the document starts, so it exists before any entry
                    // is added.
                    entries = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("feed")) {
                        // Tags after <feed> and before the first <entry> are read as channel
                        // fields.
                        channelInfo = new ChannelInfo();
                    }
                    else if (name.equalsIgnoreCase("entry")) {
                        if( channelInfo != null) {
                            // The stored channel link is the url passed in, not the resolved feed
                            // url.
                            channelInfo.link = feed;
                            channelInfo.image = channel_image;
                            long group_id = dbAdapter.addOrUpdateChannel(channelInfo, now, autodownload_max_age);
                            // When storing fails, this entry start is skipped and channelInfo is
                            // kept, so the next entry start tries to store the channel again.
                            if (group_id == -1) { // an error happens while creating or retrieving a channel
                                eventType = parser.next();
                                continue;
                            } else {
                                current_group_id = group_id;
                            }
                        }
                        currentMessage = new PodcastItem();
                        currentMessage.group = current_group_id;
                        // Clearing channelInfo means the channel is stored at most once, and later
                        // tags go to the current item.
                        channelInfo = null;
                    }
                    else if (channelInfo != null) {
                        // Parse channel info
                        if (name.equals("title")) {
                            channelInfo.title = parser.nextText();
                        } else if (name.equals("link")) {
                            // Atom links carry their target in href, like the entry links below.
                            channelInfo.url = parser.getAttributeValue(null, "href");
                            if (channelInfo.url == null)
                                channelInfo.url = parser.nextText();
                        } else if (name.equals("name")) {
                            channelInfo.author = parser.nextText();
                            // Remembered as the fallback author for entries that have no name of
                            // their own.
                            channel_author = channelInfo.author;
                        } else if (name.equals("published")) {
                            String timestamp = parser.nextText();
                            if (timestamp != null && timestamp != "") {
                                try {
                                    // The ZZZZZ pattern reads offsets such as "+00:00", so
                                    // "2020-01-01T00:00:00+00:00" becomes 1577836800 seconds. A
                                    // parse failure leaves the field unchanged.
                                    Date date = df.parse(timestamp);
                                    channelInfo.created = date.getTime() / 1000;
                                } catch (ParseException e) {
                                    Log.d("YouTubePodcast", "" + e.getClass() + "--" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else if (currentMessage != null) {
                        if (name.equals("title")) {
                            currentMessage.title = parser.nextText();
                        } else if (name.equals("published")) {
                            String timestamp = parser.nextText();
                            if (timestamp != null && timestamp != "") {
                                try {
                                    Date date = df.parse(timestamp);
                                    currentMessage.date = date.getTime() / 1000;
                                } catch (ParseException e) {
                                    Log.d("YouTubePodcast", "" + e.getClass() + "--" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        } else if (name.equals("link")) {
                            // The entry's href is its watch page, which also becomes its data when
                            // no data is set.
                            String link = parser.getAttributeValue(null, "href");
                            currentMessage.link = link;
                        } else if (name.equals("name")) {
                            currentMessage.author = parser.nextText();
                        } else if (name.equals("media:description")) {
                            // Prefixed names such as media:description only match when the parser
                            // reports them with their prefix, which happens when namespace
                            // processing is off.
                            currentMessage.summary = parser.nextText();
                        } else if (name.equals("media:thumbnail")) {
                            // The thumbnail's url attribute becomes the item image.
                            String imageurl = parser.getAttributeValue(null, "url");
                            currentMessage.image = imageurl;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Items are added to the list only when their closing entry tag is reached.
                    if (name.equalsIgnoreCase("entry") && currentMessage != null) {
                        if( currentMessage.data== null || currentMessage.data.equals(""))
                            currentMessage.data = currentMessage.link; // fall back to the entry link
                        if( currentMessage.author== null || currentMessage.author.equals(""))
                            currentMessage.author = channel_author;
                        // A null size is normalised to an empty string.
                        if( currentMessage.size== null || currentMessage.size.equals(""))
                            currentMessage.size = "";

                        currentMessage.type = "";
                        entries.add(currentMessage);
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Only the input stream is closed here; any exception from the feed fetch or the parser
        // reaches the caller.
        in.close();

        return entries;
    }
}
