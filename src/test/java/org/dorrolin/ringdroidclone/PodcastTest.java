/*
 * Exercises DownloadActivity's feed and download screens, and the subtitle helpers, against a
 * local HTTP server started for each test. setUp serves a map from paths to bodies: three
 * identical media files, a two-item RSS feed and a story page. Tests change pages to alter what
 * the server answers. addFeed and loaded click through the add dialog and wait for the feed task's
 * toast, and click taps list rows with a real row view. FakeMediaStore.waitFor advances the looper
 * while downloads run on background threads. tearDown stops the servers and puts back the default
 * TLS socket factory that httpsBase replaces.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Podcasts from feeds, media and pages that a local HTTP server serves. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
    HttpServer server;
    HttpsServer https;
    /**
     * Captured at construction so tearDown can restore it after httpsBase installs a factory that
     * trusts the key made locally; otherwise that factory would carry into later tests.
     */
    final javax.net.ssl.SSLSocketFactory defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
    String base;
    /**
     * Maps request paths to bodies; serve reads it on the server's thread while tests write to it,
     * and a path missing from it gets a 404.
     */
    final Map<String, byte[]> pages = new HashMap<String, byte[]>();
    /**
     * The body of every media file; tests check that a download finished by comparing its length
     * to 12345.
     */
    final byte[] media = new byte[12345];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The byte cast wraps, so i = 256 gives 0 and the pattern repeats every 256 bytes.
        for (int i = 0; i < media.length; i++) media[i] = (byte) i;
        pages.put("/media/ep1.mp3", media);
        pages.put("/media/ep2.mp3", media);
        pages.put("/media/ep3.mp3", media);
        pages.put("/feed.xml", feed(2));
        // The page behind the first item's link; the transcript test expects its two story lines
        // in the saved text.
        pages.put("/voanews.com/a/ep1.html", ("<html><body>\n<button>Listen</button>\n<div>\n<p>Intro</p>\n"
                + "<p>First line of the story.</p>\nSecond line of the story.\n<div id=\"comments\"></div>\n</body></html>\n").getBytes());
    }

    void serve(HttpExchange exchange) throws java.io.IOException {
        byte[] body = pages.get(exchange.getRequestURI().getPath());
        if (body == null) {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
        } else {
            // Giving the exact length sends a fixed-length response, not a chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        // Closing ends the exchange so the client sees the response complete.
        exchange.close();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // https is set only in tests that called httpsBase.
        if (https != null) https.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }

    /** The same pages over https (the YouTube parser opens its addresses as https), with a key made here. */
    String httpsBase() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "local", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new java.io.FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store serves as the trust store, so clients using this context accept the
        // certificate made above.
        trust.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        https.start();
        // HttpsURLConnection in the code under test now trusts this server by default; tearDown
        // restores the previous factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /**
     * Builds an RSS 2.0 channel in which item i links to the page ep<i>.html and carries an audio
     * enclosure /media/ep<i>.mp3 with length 12345, so feed(2) gives ep1 and ep2 and feed(3) adds
     * ep3; it reads base, so it must run after base is set.
     */
    byte[] feed(int items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Local news</title><link>" + base + "/</link><description>A test feed</description>");
        for (int i = 1; i <= items; i++) {
            xml.append("<item><title>Episode ").append(i).append("</title>")
                    .append("<link>").append(base).append("/voanews.com/a/ep").append(i).append(".html</link>")
                    .append("<pubDate>Mon, 0").append(i).append(" Dec 2025 10:00:00 +0000</pubDate>")
                    .append("<enclosure url=\"").append(base).append("/media/ep").append(i)
                    .append(".mp3\" length=\"").append(media.length).append("\" type=\"audio/mpeg\"/></item>");
        }
        return xml.append("</channel></rss>").toString().getBytes();
    }

    static void addFeed(DownloadActivity activity, String url) throws Exception {
        // The add-feed dialog's view is the URL field itself.
        activity.findViewById(R.id.add_feed).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
        field.setText(url);
        // Confirming starts the feed task, and loaded waits for it to finish.
        loaded(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Clicks and waits for the feed task's closing toast. */
    static void loaded(DownloadActivity activity, android.view.View button) throws Exception {
        // The toast count is taken before the click, so only a new toast counts as the end;
        // feedsLoading must also have cleared.
        int toasts = ShadowToast.shownToastCount();
        button.performClick();
        FakeMediaStore.waitFor(() -> ShadowToast.shownToastCount() > toasts && !activity.feedsLoading);
    }

    static void click(DownloadActivity activity, int position) {
        ListView list = activity.getListView();
        // Builds the row view through the adapter, so click handlers that read the view get a real
        // one, and passes the adapter's id for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void anAddedFeedListsItsItemsAndARefreshWithinItsTtlKeepsThem() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        addFeed(activity, base + "/feed.xml");
        // The top level lists channels, and only one has been added.
        assertEquals(1, activity.getListView().getCount());
        // Tapping a channel opens its item list.
        click(activity, 0);
        assertEquals(2, activity.getListView().getCount());
        Cursor first = (Cursor) activity.getListView().getItemAtPosition(1);
        assertEquals("Episode 1", first.getString(first.getColumnIndexOrThrow("title")));

        // The server now offers three items, but a refresh right after loading falls within the
        // channel's freshness window, so the list still shows two.
        pages.put("/feed.xml", feed(3));
        loaded(activity, activity.refreshButton);
        assertEquals(2, activity.getListView().getCount());

        // Moving every stored moddate back by 3600 puts the channel outside that window, so the
        // next refresh fetches again and lists the third item.
        activity.podcastDb.database.execSQL("UPDATE channel SET moddate = moddate - 3600");
        loaded(activity, activity.refreshButton);
        assertEquals(3, activity.getListView().getCount());
    }

    /**
     * Turns off Robolectric's Conscrypt provider so the JDK's TLS stack handles both the local
     * https server and the client connection.
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void aYoutubeChannelIsStoredAndARefreshCountsTheItemsOfEveryFeed() throws Exception {
        String entries = "";
        // Two Atom entries whose alternate links are watch addresses ending in vid1 and vid2.
        for (int id = 1; id <= 2; id++) {
            entries += "<entry><title>Video " + id + "</title><link rel=\"alternate\" href=\"https://www.youtube.com/watch?v="
                    + "vid" + id + "\"/><author><name>Local channel</name></author><published>2025-12-0" + id + "T10:00:00+0000</published></entry>";
        }
        pages.put("/youtube.com/feeds/videos.xml", ("<?xml version=\"1.0\"?><feed><title>Local channel</title>"
                + "<author><name>Local channel</name></author>" + entries + "</feed>").getBytes());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        addFeed(activity, base + "/feed.xml");
        // The channel feed comes over https from the local server; serve matches on the path only,
        // so the query part is ignored.
        addFeed(activity, httpsBase() + "/youtube.com/feeds/videos.xml?channel_id=UC1");
        assertEquals(2, activity.getListView().getCount());
        click(activity, 0);
        Cursor video = (Cursor) activity.getListView().getItemAtPosition(1);
        // A video item stores its watch address in the data column.
        assertEquals("https://www.youtube.com/watch?v=vid1", video.getString(video.getColumnIndexOrThrow("data")));

        // The feed refreshed last brings nothing now; the count is still the YouTube feed's.
        activity.onBackPressed();
        // With its path removed, the RSS feed answers 404 on the next fetch.
        pages.remove("/feed.xml");
        // Ages both channels so that refresh_all fetches each of them.
        activity.podcastDb.database.execSQL("UPDATE channel SET moddate = moddate - 3600");
        loaded(activity, activity.findViewById(R.id.refresh_all));
        assertEquals(String.format(activity.getString(R.string.download_n_items), 2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageItemsMediaIsFoundDownloadedAndThenOpened() throws Exception {
        // The only item has no enclosure, just a link to a page whose audio tag has a
        // site-relative src, which must be resolved against the page address to find the media.
        pages.put("/feed.xml", ("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Local news</title><item>"
                + "<title>Episode 4</title><link>" + base + "/pages/episode4.html</link></item></channel></rss>").getBytes());
        pages.put("/pages/episode4.html", "<html><body><audio src=\"/media/episode4-audio.wav\"></audio></body></html>".getBytes());
        pages.put("/media/episode4-audio.wav", media);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        addFeed(activity, base + "/feed.xml");
        // The first click opens the channel and the second starts the item's download.
        click(activity, 0);
        click(activity, 0);
        // Saved under a folder named after the channel title, with the file name taken from the
        // media URL.
        File episode = new File(activity.downloadDir, "Local news/episode4-audio.wav");
        // The download is done when the file has its full length and no progress entries remain.
        assertTrue(FakeMediaStore.waitFor(() -> episode.length() == media.length && activity.mProgress.isEmpty()));

        // Once the file is downloaded, tapping the item opens the editor on the local file.
        click(activity, 0);
        android.content.Intent editor = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.net.Uri.fromFile(episode), editor.getData());
        assertEquals(RingdroidEditActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void anItemDownloadsItsMediaAndItsVoaTranscript() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        addFeed(activity, base + "/feed.xml");
        click(activity, 0);
        // Position 1 holds Episode 1, whose page serve knows, so both the media and the transcript
        // can be fetched.
        click(activity, 1);
        File episode = new File(activity.downloadDir, "Local news/ep1.mp3");
        // The transcript uses the media file's base name with .txt.
        File transcript = new File(activity.downloadDir, "Local news/ep1.txt");
        assertTrue(FakeMediaStore.waitFor(() -> episode.length() == media.length && transcript.exists()));
        String text = new String(Files.readAllBytes(transcript.toPath()));
        // The story lines keep their markup and their line break.
        assertTrue(text, text.contains("<p>First line of the story.</p>\nSecond line of the story."));
    }

    @Test
    public void itemsWithAnEmptyDurationOrAnUntypedEnclosureAreStillListed() throws Exception {
        // Item 1 has an empty duration element and item 2 an enclosure with no type; each must
        // still give a row.
        pages.put("/feed.xml", ("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Local news</title>"
                + "<item><title>Episode 1</title><itunes:duration></itunes:duration>"
                + "<enclosure url=\"" + base + "/media/ep1.mp3\" length=\"12345\" type=\"audio/mpeg\"/></item>"
                + "<item><title>Episode 2</title><link>" + base + "/pages/ep2.html</link>"
                + "<enclosure url=\"" + base + "/media/ep2.mp3\" length=\"12345\"/></item></channel></rss>").getBytes());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        addFeed(activity, base + "/feed.xml");
        click(activity, 0);
        assertEquals(2, activity.getListView().getCount());
    }

    @Test
    public void aDownloadWithoutALengthThatBreaksOffFails() throws Exception {
        // A raw socket lets the test send a broken chunked response that HttpServer would not
        // produce.
        java.net.ServerSocket raw = new java.net.ServerSocket(0, 2, java.net.InetAddress.getByName("127.0.0.1"));
        Thread answers = new Thread(() -> {
            // Each request gets a chunked answer whose first chunk is cut short.
            while (!raw.isClosed()) {
                try (java.net.Socket socket = raw.accept()) {
                    socket.getInputStream().read(new byte[4096]);
                    // Announces a chunk of hex 1000, which is 4096 bytes, but sends only 2000
                    // before the socket closes, so the client hits the end of the stream inside
                    // the chunk.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
                    socket.getOutputStream().write(media, 0, 2000);
                } catch (java.io.IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread cannot keep the JVM alive; closing raw makes accept throw, and the loop
        // ends.
        answers.setDaemon(true);
        answers.start();
        // The enclosure has no length attribute, so a full length cannot be known in advance.
        pages.put("/feed.xml", ("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>Local news</title><item><title>Cut</title>"
                + "<enclosure url=\"http://127.0.0.1:" + raw.getLocalPort() + "/media/cut.mp3\" type=\"audio/mpeg\"/></item></channel></rss>").getBytes());
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        addFeed(activity, base + "/feed.xml");
        click(activity, 0);
        click(activity, 0);
        // Progress entries clear once the download task ends, whether it failed or not.
        assertTrue(FakeMediaStore.waitFor(() -> activity.mProgress.isEmpty()));
        raw.close();
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        // A failed download leaves no partial file behind.
        assertTrue(!new File(activity.downloadDir, "Local news/cut.mp3").exists());
    }

    @Test
    public void subtitlesFromTedsUnreachableCaptionServerFail() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        File target = new File(activity.downloadDir, "talk.srt");
        // The talk page is fetched over https, which no local port here answers.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        String link = "http://127.0.0.1:" + closed.getLocalPort() + "/ted.com/talks/a_talk";
        // The task runs in the background and reports its outcome only through a toast.
        new DownloadSubtitleTask(activity).execute(link, target.getPath(), "-1", "-1");
        assertTrue(FakeMediaStore.waitFor(() -> ShadowToast.getLatestToast() != null));
        // The failure is reported as a parse failure, and no subtitle file is written.
        assertEquals(activity.getString(R.string.subtitle_fail_to_parse), ShadowToast.getTextOfLatestToast());
        assertTrue(!target.exists());
    }

    @Test
    public void youtubeTimedTextBecomesSrt() {
        // Timed text in format 2, where t is a start time in milliseconds and &amp; is an escaped
        // ampersand; 1500 becomes 00:00:01,500.
        pages.put("/timedtext", ("<?xml version=\"1.0\"?><timedtext format=\"2\">\n<text t=\"1500\" d=\"900\">Salt &amp;\npepper</text>\n"
                + "<text t=\"4000\" d=\"900\">Second</text>\n</timedtext>\n").getBytes());
        String srt = String.join("\n", new app.podcast.YoutubeSubtitleProvider().loadSubtitles(base + "/timedtext", "talk.srt", "en"));
        // The first caption runs until the next caption starts at 4000 ms, not until 1500 + 900;
        // the ampersand is decoded and the inner line break is kept.
        assertTrue(srt, srt.contains("00:00:01,500 --> 00:00:04,000\nSalt &\npepper\n"));
        // The last caption has no successor and ends at 00:00:05,000.
        assertTrue(srt, srt.contains("00:00:04,000 --> 00:00:05,000\nSecond"));

        // An answer cut off inside a caption keeps the captions before it.
        pages.put("/timedtext", ("<?xml version=\"1.0\"?><timedtext format=\"2\">\n<text t=\"1500\" d=\"900\">First</text>\n"
                + "<text t=\"4000\" d=\"900\">Sec").getBytes());
        srt = String.join("\n", new app.podcast.YoutubeSubtitleProvider().loadSubtitles(base + "/timedtext", "talk.srt", "en"));
        assertTrue(srt, srt.contains("00:00:01,500 --> 00:00:04,000\nFirst"));
    }

    @Test
    public void aFeedThatAnswers404IsReported() throws Exception {
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The missing path answers 404, so the feed task ends with a failure toast and adds no
        // channel.
        addFeed(activity, base + "/missing.xml");
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getListView().getCount());
    }
}
