/*
 * Downloads a podcast feed over HTTP and walks it with an XmlPullParser. The channel header
 * becomes a channel row and each item element becomes a PodcastItem. The channel is saved through
 * PodcastDbAdapter.addOrUpdateChannel when the first item starts, and the row id it returns
 * becomes the group of the items that follow. Items are collected while parsing, and updateFeed
 * stores them afterwards with addItemIfAbsent. An optional ProgressListener is called on every
 * parser event and can stop the parse by returning false.
 */
package app.podcast;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorrolin.download.Podcast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedParser {

	/**
	 * When this is null, progress is not reported and the parse cannot be cancelled.
	 */
	protected ProgressListener progressListener = null;

	/**
	 * Returns the number of items parsed, or 0 when parsing threw or found none. The count also
	 * includes items that addItemIfAbsent skipped as duplicates or for having no data. Exceptions
	 * are logged and swallowed.
	 */
	public int updateFeed(PodcastDbAdapter m_dbAdapter,
                          String url, int ttl) {

		List<Podcast.Entry> items = null;

		// ttl is in seconds and is clamped to at least 30 minutes; for example, 600 becomes 1800.
		// addOrUpdateChannel skips a channel whose moddate lies within ttl of now.
		if (ttl < 30 * 60) {
			ttl = 30 * 60;
		}

		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing off, prefixed names such as itunes:image arrive as literal
			// tag names, which the string comparisons in parseFeed rely on.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			items = parseFeed(m_dbAdapter, url, ttl, parser);
		} catch (Exception e) {
			Log.d("Podcast",
					e.getClass() + "--" + e.getMessage());
			e.printStackTrace();
		}

		if (items == null || items.size() == 0)
			return 0;

		// The cast holds because parseFeed only adds PodcastItem instances to the list.
		for (Podcast.Entry i : items) {
			m_dbAdapter.addItemIfAbsent((PodcastItem) i);
		}

		return items.size();
	}

	public void setProgressListener(ProgressListener l) {
		this.progressListener  = l;
	}

	/**
	 * Returns the items whose closing tag was reached. The list is partial if the listener
	 * cancels, and null if it cancels on the very first event, before START_DOCUMENT creates the
	 * list.
	 */
	public List<Podcast.Entry> parseFeed(PodcastDbAdapter m_dbAdapter, String url, int ttl, XmlPullParser parser)
			throws IOException, XmlPullParserException {

		List<Podcast.Entry> entries = null;

		// Unix seconds, the unit that the moddate comparison in addOrUpdateChannel uses.
		long now = (new Date()).getTime() / 1000;

		URL podcast_url = new URL(url);
		HttpURLConnection con = (HttpURLConnection) podcast_url.openConnection();
		// Requests an uncompressed body, so the reported length is the XML size used for the
		// progress estimate.
		con.setRequestProperty("Accept-Encoding", "identity");
		BufferedInputStream in = new BufferedInputStream(con.getInputStream());

		// When the length is unknown (-1), this tries the raw header and then falls back to 100000
		// bytes.
		long filesize = con.getContentLength();
		if (filesize < 0) {
			try {
				filesize = Long.parseLong(con.getHeaderField("Content-Length"));
			} catch (Exception ex) {}
		}
		if (filesize < 0)
			filesize = 100000;
		Log.d("Podcast", "length = " + filesize);

		parser.setInput(in, null);

		// Progress assumes about one parser event per 40 bytes; for example, a 100000-byte feed
		// gives 2500 expected events.
		long fakelines = filesize / 40;

		Log.d("Podcast", "filesize = " + filesize + ", fakelines = " + fakelines);

		DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

		int eventType = parser.getEventType();
		PodcastItem currItem = null;
		ChannelInfo currChannel = null;
		// Kept outside the channel object, which is cleared at the first item, so items can still
		// fall back to the channel author and compare their link against the channel link.
		String channel_url = "";
		String channel_author = "";
		// 使用while循环来遍历XML文档的内容
		int count = 0;
		// Stays -1 until a channel is saved; items that appear before any channel element keep
		// this group.
		long group_id = -1;
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (progressListener != null) {
				count ++;
				Log.d("Podcast", "count = " + count + ", progress = " + ((double)count * 1.0) / (double)fakelines);
				// Once the estimate is passed, the denominator grows by 20 on each event, so
				// progress stays below 1. For example, with 2500 expected events, event 2501
				// reports 2501/2520.
				if (count > fakelines) {
					fakelines += 20;
				}
				boolean ret = progressListener.onProgress((double)count * 1.0 / (double)fakelines);
				// Returning false from the listener leaves the loop; items already finished are
				// still returned and stored.
				if (ret == false) {
					break;
				}
			}

			String name = null;
			// 根据当前的事件类型执行相应的处理。
			// eventType：代表当前事件
			java.util.Date parsed_date = null;

			switch (eventType) {
				// 事件等于文档开始
				case XmlPullParser.START_DOCUMENT: {
					entries = new ArrayList<Podcast.Entry>();
					break;
				}
				// 事件等于元素开始
				case XmlPullParser.START_TAG: {
					name = parser.getName();
					// Only channel and item are matched case-insensitively; the nested tag names
					// below must match exactly.
					if (name.equalsIgnoreCase("channel")) {
						currChannel = new ChannelInfo();
					} else if (name.equalsIgnoreCase("item")) {
						// The first item ends the channel header, so the channel is saved here,
						// keyed by the feed URL.
						if (currChannel != null) {
							currChannel.link = url;
							group_id = m_dbAdapter.addOrUpdateChannel(currChannel, now, ttl);

							// Returning -1 means the channel is still fresh. The switch is left
							// before an item is created and currChannel stays set, so later item
							// children keep landing in the channel branch and no items are
							// collected.
							if (group_id == -1) {
								// finish or ignore
								break;
							}
						}
						// Clearing the channel sends the following child tags to the item branch.
						currChannel = null;

						currItem = new PodcastItem();
						currItem.group = group_id;
					} else if (currChannel != null) {
						if (name.equals("title")) {
							currChannel.title = parser.nextText();
						} else if (name.equals("link")) {
							currChannel.url = parser.nextText();
							channel_url = currChannel.url;
						} else if (name.equals("lastBuildDate")) {
							String lastDate = parser.nextText();
							if (lastDate!=null && lastDate != "") {
								try {
									parsed_date = df.parse(lastDate);
									currChannel.lastBuildDate = parsed_date.getTime() / 1000L;
								} catch (ParseException e) {
									Log.d("Podcast",
											e.getClass() + "--" + e.getMessage());
									e.printStackTrace();
								}
							}
						} else if (name.equals("itunes:image")) {
							// The image URL comes from the href attribute, or else from the
							// element text.
							String imgUrl = parser.getAttributeValue(null, "href");
							if (imgUrl == null || imgUrl.equals("")) {
								imgUrl = parser.nextText();
							}
							if (imgUrl.indexOf("?") > 0) {
								// Removes a query string that follows an image extension; for
								// example, 'a/b.jpg?x=1' becomes 'a/b.jpg'.
								imgUrl = imgUrl.replaceAll("\\.(jpe?g|gif|png)\\?.*$", ".$1");
							}
							currChannel.image = imgUrl;
						} else if (name.equals("itunes:author")) {
							currChannel.author = parser.nextText();
							channel_author = currChannel.author;
						} else if (name.equals("itunes:category")) {
							try {
								currChannel.category = parser.nextText();
							} catch (XmlPullParserException ex) {
								// a category without plain text content is skipped
							}
						} else if (name.equals("description")) {
							currChannel.summary = parser.nextText();
						} else if (name.equals("image")) {
							// An RSS image element clears the image; any url tag that ends in a
							// known image extension then supplies it.
							currChannel.image = "";
						} else if (name.equals("url")) {

							String tmpUrl = parser.nextText();
							if (tmpUrl.endsWith(".gif") || tmpUrl.endsWith(".png") || tmpUrl.endsWith(".jpg") || tmpUrl.endsWith(".jpeg")) {
								currChannel.image = tmpUrl;
							}
						} else if (name.equals("copyright")) {
							String copyright = parser.nextText();

							if (copyright.indexOf("VOA") > 0) {
								currChannel.author = "VOA";
								channel_author = "VOA";
							}
						}
					} else if (currItem != null) {
						if (name.equals("title")) {
							currItem.title = parser.nextText();
						} else if (name.equals("pubDate")) {
							String itemDate = parser.nextText();
							if (itemDate!=null && itemDate != "") {
								try {
									parsed_date = df.parse(itemDate);
									currItem.date = parsed_date.getTime() / 1000L;
								} catch (ParseException e) {
									Log.d("Podcast",
											e.getClass() + "--" + e.getMessage());
									e.printStackTrace();
								}
							}
						} else if (name.equals("guid")) {
							String nextValue = parser.nextText();
							// A guid is used only when it starts with http: an .html value becomes
							// the page link and an .mp4 value becomes the media URL.
							if (nextValue.startsWith("http") && nextValue.toLowerCase().endsWith(".html")) {
								currItem.link = nextValue;
							} else if (nextValue.startsWith("http") && nextValue.toLowerCase().endsWith(".mp4")) {
								currItem.data = nextValue;
							}

						} else if (name.equals("link")) {
							String nextValue = parser.nextText();

							// The link is kept when it is an .html page, when the feed URL
							// contains a site-specific substring, or when it differs from a known
							// channel link. A link equal to the channel's, or one read before any
							// channel link, is dropped.
							if (nextValue.toLowerCase().endsWith(".html")) {
								currItem.link = nextValue;
							} else if (url.contains("tedtalks")) {
								currItem.link = nextValue;
							} else if (!channel_url.equals("") && !channel_url.equals(nextValue)) {
								currItem.link = nextValue;
							}
						} else if (name.equals("feedburner:origLink")) {
							String nextValue = parser.nextText();

							if (nextValue.toLowerCase().endsWith(".html")) {
								currItem.link = nextValue;
							} else if (url.contains("tedtalks")) {
								currItem.link = nextValue;
							} else if (url.contains("Storynory")) {
								currItem.link = nextValue;
							}
						} else if (name.equals("enclosure")) {
							String urlType = parser.getAttributeValue(null, "type");
							if (urlType == null) {
								urlType = "";
							}
							// Only audio and video enclosures set data, size and type. An image
							// enclosure sets only the item image, and one without a type sets nothing.
							if (urlType.indexOf("audio/") == 0 || urlType.indexOf("video/") == 0) {
								String length = parser.getAttributeValue(null, "length");
								currItem.size = length;
								currItem.data = parser.getAttributeValue(null, "url");
								currItem.type = urlType;

								// For one site-specific feed, the media URL is rebuilt as the page
								// link plus '.mp3', and the link is cut down to its last path
								// segment; for example, '.../the-story/' gives 'the-story'. This
								// relies on the item's link having been read earlier.
								if (url.contains("Storynory")) {
									currItem.data = currItem.link + ".mp3";
									Pattern p = Pattern.compile("/([^/]+)/?$");
									Matcher m = p.matcher(currItem.link);
									if (m.find()) {
										currItem.link = "https://www.storynory.com/" + m.group(1);
									}
								}
							} else if (urlType.indexOf("image/") == 0) {
								currItem.image = parser.getAttributeValue(null, "url");
								currItem.type = "";
							}
						} else if (name.equals("feedburner:origEnclosureLink")) {
							String nextValue = parser.nextText();
							// Accepts URLs that end in .mp3 or .mp4, or an .mp4 URL followed by an
							// apikey query.
							if (nextValue.toLowerCase().endsWith(".mp3") || nextValue.toLowerCase().endsWith(".mp4")) {
								currItem.data = nextValue;
							} else if (nextValue.contains(".mp4?apikey=")) {
								currItem.data = nextValue;
							}
						} else if (name.equals("itunes:duration")) {
							String itemDuration = parser.nextText();
							if (itemDuration != null) {
								try {
									// Stored in milliseconds; see parseDuration.
									long duration = parseDuration(itemDuration);
									currItem.duration = duration;
								} catch (NumberFormatException e) {
									// an empty or non-numeric duration leaves the item without one
								}
							}
						} else if (name.equals("itunes:image")) {
							String imgUrl = parser.getAttributeValue(null, "href");
							if (imgUrl == null || imgUrl.equals("")) {
								imgUrl = parser.nextText();
							}
							currItem.image = imgUrl;
						} else if (name.equals("itunes:author")) {
							currItem.author = parser.nextText();
						} else if (name.equals("description")) {
							currItem.summary = parser.nextText();
						} else if (name.equals("media:player")) {
							// The page link is taken from the path segment before '/embed'; for
							// example, '.../my-story/embed' gives 'my-story'.
							if (url.contains("Storynory")) {
								String tmp = parser.getAttributeValue(null,"url");
								Pattern p = Pattern.compile("/([^/]+)/embed$");
								Matcher m = p.matcher(tmp);
								if (m.find()) {
									tmp = m.group(1);
									currItem.link = "https://storynory.com/" + tmp;
								}
							}
						}
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					name = parser.getName();
					// Only a closing item tag commits the open item. currItem is not reset here;
					// the next item start replaces it.
					if (name.equalsIgnoreCase("item") && currItem != null) {
						// Fix missing fields -- Begin
						if (currItem.data == null || currItem.data.equals("")) {
							// Without an enclosure, the page link stands in as data.
							// addItemIfAbsent uses data as its duplicate key and drops an item
							// whose data is still null.
							currItem.data = currItem.link;
						}
						if (currItem.author == null || currItem.author.equals("")) {
							currItem.author = channel_author;
						}
						// A null size becomes an empty string, because the size column is NOT
						// NULL.
						if (currItem.size == null || currItem.size.equals("")) {
							currItem.size = "";
						}
						// Fix missing fields -- End
						entries.add(currItem);
					}
					break;
				}
			}
			// 继续对下一个事件进行判断
			eventType = parser.next();
		}

        try {
            // A failure to close is only logged, so the parsed entries are still returned.
            in.close();
        } catch (Exception e) {
            Log.d("Podcast",
                    e.getClass() + "--" + e.getMessage());
            e.printStackTrace();
        }

		return entries;
	}

	/**
	 * Converts H:M:S, M:S or plain seconds to milliseconds; for example, '1:02:03' gives
	 * (3600+120+3)*1000 = 3723000 and '45' gives 45000. A non-numeric part throws
	 * NumberFormatException, which the caller ignores.
	 */
	private long parseDuration(String itemDuration) {
		String[] tmp = itemDuration.split(":");

		int h = 0;
		int m= 0;
		int s= 0;

		if (tmp.length > 2) {
			h = Integer.parseInt(tmp[0]) * 60 * 60;
			m = Integer.parseInt(tmp[1]) * 60;
			s = Integer.parseInt(tmp[2]);
		} else if (tmp.length == 2) {
			m = Integer.parseInt(tmp[0]) * 60;
			s = Integer.parseInt(tmp[1]);
		} else {
			s = Integer.parseInt(tmp[0]);
		}

		return (h + m + s) * 1000 ;
	}
}
