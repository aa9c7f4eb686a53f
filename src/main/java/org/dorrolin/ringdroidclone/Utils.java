/*
 * Collects static helpers that share no state. They detect a stream's text encoding and escape
 * file names. They map between media-store content URIs and file paths, find the web view user
 * agent and fetch pages over HTTP. They also format sizes and times, check for subtitle files
 * beside an audio file, show text and license dialogs, request runtime permissions and create
 * temporary files. The one internal link is showTextFile calling detectEncoding, which closes its
 * stream, so the file is opened twice.
 */
package org.dorrolin.ringdroidclone;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

public class Utils {
        /**
         * Feeds the stream to the universal charset detector in 4096-byte chunks until the stream
         * ends or the detector is done. It returns the detected charset name, or "UTF-8" when none
         * was found. The stream passed in is closed before a normal return, so callers cannot read
         * from it afterwards.
         */
        public static String detectEncoding (InputStream stream) throws IOException {
                String encoding = null;

                byte[] buf = new byte[4096];
                org.mozilla.universalchardet.UniversalDetector detector = new org.mozilla.universalchardet.UniversalDetector(null);
                int nread;
                while ((nread = stream.read(buf)) > 0 && !detector.isDone()) {
                        detector.handleData(buf, 0, nread);
                }
                // dataEnd makes the detector settle on its best guess when the input ran out
                // before it was sure.
                detector.dataEnd();
                encoding = detector.getDetectedCharset();
                if(encoding != null) {
                        Log.d("Utils", "Detected encoding = " + encoding);
                } else {
                        Log.d("Utils", "No encoding detected.");
                        encoding = "UTF-8";
                }
                detector.reset();
                stream.close();

                return encoding;
        }

        /**
         * Cuts at the last dot, so "song.part1.mp3" gives "song.part1". A dot at index 0 does not
         * count, so ".hidden" and names without any dot come back unchanged.
         */
        public static String removeExtension(String filename){
                int pos = filename.lastIndexOf('.');
                if (pos > 0){
                        return filename.substring(0, pos);
                }
                return filename;
        }

        /**
         * Each character in the class below becomes "%" plus its code in uppercase hex, so "a/b.c"
         * turns into "a%2Fb%2Ec". The escaped result is then cut to maxLen characters when maxLen
         * is positive; zero or a negative value means no limit. Because cutting happens after
         * escaping, every escape counts as three characters toward the limit.
         */
        public static String encodeFileName(String name, int maxLen) {
                Pattern PATTERN =
                        Pattern.compile("[%\\.\"\\*/:<>\\?\\\\\\|\\+,\\.;=\\[\\]]");

                StringBuffer buf = new StringBuffer(); // holds the result
                // matcher that matches the prohibited content
                Matcher m = PATTERN.matcher(name);
                while (m.find()) {
                        String rep = "%"+Integer.toHexString(m.group().charAt(0)).toUpperCase();
                        m.appendReplacement(buf, rep);
                }
                m.appendTail(buf);

                String res = buf.toString();
                if(maxLen > 0 && res.length() > maxLen) {
                        int len = Math.min(res.length(), maxLen);
                        res = res.substring(0, len);
                }

                return res;
        }

        /**
         * Queries the URI's DATA column and returns the first row's path. When no path comes back,
         * the URI is opened for reading and "pipe:" plus the numeric descriptor is returned, for
         * example "pipe:57". Null results only when neither step produces anything.
         */
        public static String getPathFromUri(Context context, Uri selectedUri) {
                // Get the path
                String[] filePathColumn = { MediaStore.Audio.Media.DATA };

                Cursor cursor = context.getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                String filePath = null;
                try {
                        if(cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                filePath = cursor.getString(columnIndex);

                                cursor.close();
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
                // On success the cursor was already closed inside the try. This check closes it
                // when the query returned no rows or a later step threw.
                if (cursor != null && !cursor.isClosed()) cursor.close();

                if (filePath != null) {
                        return filePath;
                } else {
                        // no file path known, fall back to a pipe on the opened descriptor
                        try {
                                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver()
                                        .openFileDescriptor(selectedUri, "r");
                                return String.format(Locale.getDefault(), "pipe:%d", parcelFileDescriptor.getFd());
                        } catch (Exception ex) {
                                ex.printStackTrace();
                        }
                }

                // could not parse file path of uri
                return filePath;
        }

        /**
         * Works only for names SoundFile accepts, and returns null for anything else. It finds the
         * audio row whose DATA equals the path and returns the content URI with that row's id
         * appended, or null when no row matches. "-1" marks that no id was found. If the audio
         * query throws and the path is a video file, the video table is queried instead and the
         * video base URI is used.
         */
        public static Uri getMediaUriForPath(Context context, String path) {
                String id = "-1";
                Uri uri = null;
                Cursor cursor = null;
                boolean isVideo = false;

                ContentResolver cr = context.getContentResolver();
                if (SoundFile.isFilenameSupported(path)) {
                        String[] projection = new String[] { MediaStore.Audio.Media._ID };

                        String where = MediaStore.Audio.Media.DATA + " = ?";
                        String[] whereval = {path};

                        try {
                                cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                                        where, whereval, null);
                        } catch (Exception ex) {
                                if (SoundFile.isVideoFile(path)) {
                                        cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                                                where, whereval, null);
                                        isVideo = true;
                                }
                        }

                        if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                cursor.close();
                        } else if (cursor != null) {
                                cursor.close();
                        }
                }

                if (id != null && id != "-1"){
                        if (isVideo) {
                                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        } else {
                                // getContentUriForPath picks the internal or external audio table
                                // from the path, so the id is appended to the base that matches
                                // the file's location.
                                Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(path);
                                uri = Uri.withAppendedPath(audioUri, id);
                        }
                }

                return uri;
        }

    /**
     * Returns the web view's default user agent by a route that depends on the API level. From 17
     * up it uses the public static getter. On 16 it uses the hidden classic settings class through
     * reflection. Below that it calls WebSettings' own hidden constructor with a null web view.
     * When reflection fails, a throwaway WebView is built just to read its settings.
     */
    public static String getUserAgent(Context context) {
            String ua;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ua = getDefaultUserAgent(context);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ua = getUserAgentLegacy(context);
            } else {
                    try {
                            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                            // Access to the non-public constructor is opened only for this call;
                            // the finally block closes it again whether or not construction
                            // succeeds.
                            constructor.setAccessible(true);
                            try {
                                    WebSettings settings = constructor.newInstance(context, null);
                                    ua = settings.getUserAgentString();
                            } finally {
                                    constructor.setAccessible(false);
                            }
                    } catch (Exception e) {
                            ua = new WebView(context).getSettings().getUserAgentString();
                    }
            }

            return ua;
    }

    /**
     * The annotation covers the API 17 call. getUserAgent reaches this method only after checking
     * for API 17 or later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * If either hidden class or the constructor is missing, the exception leads to the WebView
     * fallback below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static String getUserAgentLegacy(Context context) {
            String ua;

            try {
                    /* reflection to the rescue! */
                    @SuppressWarnings("unchecked")
                    Class<? extends WebSettings> clz = (Class<? extends WebSettings>) Class.forName("android.webkit.WebSettingsClassic");
                    Class<?> webViewClassicClz = Class.forName("android.webkit.WebViewClassic");
                    Constructor<? extends WebSettings> constructor = clz.getDeclaredConstructor(Context.class, webViewClassicClz);
                    constructor.setAccessible(true);
                    try {
                            WebSettings settings = constructor.newInstance(context, null);
                            ua = settings.getUserAgentString();
                    } finally {
                            constructor.setAccessible(false);
                    }
            } catch (Exception e) {
                    ua = new WebView(context).getSettings().getUserAgentString();
            }

            return ua;
    }

    /**
     * Makes lang the JVM default locale and also writes it into this context's resource
     * configuration. Resources loaded through the context afterwards resolve for that language,
     * for example "ko".
     */
    public static void setAppLocale(Context context, String lang) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Delegates with no User-Agent, so the connection's default agent is sent. A null or empty
     * query returns null without any request.
     */
    public static String fetchSearchResults(String urlPrefix, String query) {
            return fetchPageContent(urlPrefix, query, null);
     }

    /**
     * Builds the URL by appending the query, with spaces turned into "%20", then trimmed and
     * lower-cased, so "Big Cat" becomes "big%20cat". A null or empty query requests the prefix
     * alone. A fixed desktop browser agent is sent when userAgent is null. Returns the text
     * between the title tags, or "" when there is none or any error occurs.
     */
    public static String fetchPageTitle(String urlPrefix, String query, String userAgent) {
            if(query == null || query.equals( "" ) )
                    query = "";
            else {
                    query = query.replaceAll(" ", "%20");
                    query = query.trim().toLowerCase();
            }
            String myurl = urlPrefix + query;
            String title = "";
            String output = "";
            int pos;

            try
            {
                    URL tmp = new URL ( myurl );
                    HttpURLConnection urlConnection = ( HttpURLConnection ) tmp.openConnection ();
                    if(userAgent != null) {
                            urlConnection.setRequestProperty("User-Agent", userAgent);
                    } else {
                            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
                    }
                    InputStream in = new BufferedInputStream ( urlConnection.getInputStream () );
                    BufferedReader br = new BufferedReader( new InputStreamReader(in));
                    String line;
                    int end;
                    StringBuilder sb = new StringBuilder();

                    // A line holding both tags gives the title at once; 7 is the length of
                    // "<title>". Other lines are collected and joined without separators, so the
                    // second search over the joined text finds a title whose tags sit on different
                    // lines.
                    while ((line = br.readLine()) != null) {
                            if((pos = line.indexOf("<title>")) > 0) {
                                    end = line.indexOf("</title>");
                                    if(end > 0) {
                                            title = line.substring(pos + 7, end);
                                            break;
                                    }
                            }
                            sb.append(line);
                    }

                    if (title == "") {
                            output = sb.toString();
                            if ((pos = output.indexOf("<title>")) > 0) {
                                    end = output.indexOf("</title>");
                                    if (end > 0)
                                            title = output.substring(pos + 7, end);
                            }
                    }

                    br.close();
                    in.close ();
            }
            catch ( MalformedURLException e )
            {
                    e.printStackTrace();
            }
            catch ( IOException e )
            {
                    e.printStackTrace();
            } catch (Exception e) {
                    Log.d("Utils", e.getClass() + "--" + e.getMessage());
            }

            return title;
    }

    /**
     * Fetches the URL built as in fetchPageTitle and returns the whole body with line breaks
     * removed, since readLine strips them and none are added back. A Referer carrying the query is
     * sent with each request. Null means the query was null or empty and no request was made,
     * which differs from the "" returned on any failure.
     */
    public static String fetchPageContent(String urlPrefix, String query, String userAgent) {
            if(query != null && !query.equals( "" ) ) {
                    query = query.replaceAll(" ", "%20");
                    query = query.trim().toLowerCase();

                    String myurl = urlPrefix + query;
                    final String output;

                    try
                    {
                            URL tmp = new URL ( myurl );
                            HttpURLConnection urlConnection = ( HttpURLConnection ) tmp.openConnection ();
                            if(userAgent != null) {
                                    urlConnection.setRequestProperty("User-Agent", userAgent);
                            }
                            urlConnection.setRequestProperty("referer", "https://www.google.com/search?q=" + query);
                            InputStream in = new BufferedInputStream ( urlConnection.getInputStream () );
                            BufferedReader br = new BufferedReader( new InputStreamReader(in));
                            String line;
                            StringBuilder sb = new StringBuilder();

                            while ((line = br.readLine()) != null) {
                                    sb.append(line);
                            }

                            output = sb.toString();

                            br.close();
                            in.close ();
                    }
                    catch ( MalformedURLException e )
                    {
                            e.printStackTrace();
                            return "";
                    }
                    catch ( IOException e )
                    {
                            e.printStackTrace();
                            return "";
                    } catch (Exception e) {
                            Log.d("Utils", e.getClass() + "--" + e.getMessage());
                            return "";
                    }

                    return output;
            }
            return null;
    }

        /**
         * Divides by 1024 until the value is under 1024 or the unit reaches TB. It then prints the
         * whole part and two decimals rounded half up, dropping the decimals when they are zero.
         * For 1536 the loop stops at 1.5 in KB, t3 is 50 and the result is "1.50 KB". 1000 gives
         * "1000 Bytes". 1075 gives t = 1.0498 and t3 = 5, printed as "1.05 KB".
         */
        public static String formatFileSize(long value) {
                int value2 = 0;
                String[] unit = {"Bytes", "KB", "MB", "GB", "TB"};
                int i = 0;
                double t = value;
                while(i < unit.length - 1) {
                        if(t < 1024) break;
                        t = t / 1024.0;
                        i++;
                }
                value2 = (int)t;
                double t2 = value2;
                int t3 = (int)((t - t2) * 100. + 0.5);
                // Hundredths that round up to a whole carry into it, so 1.997 prints as 2.
                if(t3 == 100) {
                        value2++;
                        t3 = 0;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(value2);
                if(t3 != 0) {
                        if(t3 < 10) {
                                sb.append(".0");
                                sb.append(t3);
                        } else {
                                sb.append(".");
                                sb.append(t3);
                        }
                }
                sb.append(" ");
                sb.append(unit[i]);

                return sb.toString();
        }

        /**
         * Formats a signed millisecond count as hh:mm:ss,mmm, the SRT subtitle timestamp layout,
         * with a leading minus for negative values. For example, -3723456 becomes "-01:02:03,456".
         * Hours are not wrapped, so 100 hours or more print with three or more digits.
         */
        public static String formatTime(int i) {
                StringBuilder builder = new StringBuilder();
                int sign = i >= 0 ? 1 : -1;
                int msec = i * sign;
                if(sign < 0) builder.append('-');
                int s = msec / 1000; /* s in total */
                int m = s / 60;
                int h = m / 60;
                m = m % 60;
                s = s % 60;
                if(h < 10)
                        builder.append('0');
                builder.append(h);
                builder.append(':');
                if(m < 10)
                        builder.append('0');
                builder.append(m);
                builder.append(':');
                if(s < 10)
                        builder.append('0');
                builder.append(s);
                int ms = msec % 1000 % 1000; /* ms */
                builder.append(',');
                if(ms < 10)
                        builder.append('0');
                if(ms < 100)
                        builder.append('0');
                builder.append(ms);

                return builder.toString();
        }

        public static int getSubtitleColor(File audiofile) {
        /* check for existing external subtitle files */
                return findSubtitleColor(audiofile.getAbsolutePath());
        }

        /**
         * Looks for subtitle files beside the audio path by swapping its extension. Finding any of
         * the ten listed extensions scores 1, and a ".vss.srt" file adds 2. For "/m/song.mp3" with
         * both "/m/song.srt" and "/m/song.vss.srt" present, the sum is 3. A path with no dot after
         * its first character leaves basename empty, so the names checked are the bare extensions.
         */
        public static int findSubtitleColor(String audiofile) {
                File file = null;
                String filename;
                String[] exts = {"srt", "smi", "scc", "lrc", "ted", "txt", "stl", "ass", "htm", "html"};
                int color = 0;
                int pos = audiofile.lastIndexOf(".");
                String basename = "";
                if(pos > 0) {
                        basename = audiofile.substring(0, pos);
                        if(basename == null) return color;
                }
                for(int i = 0; i < exts.length; i++) {
                        filename = basename + "." + exts[i];
                        file = new File(filename);
                        if(file != null && file.exists()) {
                                color = 1;
                                break;
                        }
                }

                filename = basename + ".vss.srt";
                file = new File(filename);
                if(file != null && file.exists()) {
                        color += 2;
                }

                // A score of 0 is returned as is, meaning nothing was found. 1 means only a plain
                // subtitle file, 2 only the .vss.srt file, and 3 both, each mapped to its own
                // colour.
                if(color == 0)
                        ; // no subtitle files found
                else if(color == 1)
                        color = Color.parseColor("#00CCFF");
                else if(color == 2)
                        color = Color.parseColor("#0088aa");
                else
                        color = Color.parseColor("#00E0EE");

                return color;
        }

        /**
         * True only when the text after the last dot is exactly "pls". The match is
         * case-sensitive, so "LIST.PLS" gives false, and a name whose only dot is its first
         * character has no extension here.
         */
        public static boolean isPlaylistFile(String filename) {
                List<String> plExts = Arrays.asList(new String[]{"pls"});
                String ext = "";
                int pos = filename.lastIndexOf(".");
                if(pos > 0) {
                        ext = filename.substring(pos + 1);
                }
                if(plExts.contains(ext))
                        return true;
                return false;
        }

        /**
         * Maps a dictionary key to a URL prefix ending where the search term goes; unknown keys
         * get the first, default prefix. lang is read only for the last key, where any value other
         * than "en" replaces "www" as the subdomain, so "ja" gives a "ja." host. That key
         * therefore needs a non-null lang.
         */
        public static String getDictionaryUrl(String dictionary, String lang) {
                String url = "https://dic.daum.net/search.do?dic=eng&q=";
                if(dictionary.equals("naver_web"))
                        url = "https://en.dict.naver.com/#/search?query=";
                else if(dictionary.equals("naver_cn_web"))
                        url = "https://zh.dict.naver.com/#/search?query=";
                else if(dictionary.equals("your_dictionary_web"))
                        url = "https://www.yourdictionary.com/";
                else if(dictionary.equals("cambridge_web"))
                        url = "https://dictionary.cambridge.org/us/dictionary/english/";
                else if(dictionary.equals("wordreference_web"))
                        url = "https://www.wordreference.com/enko/"; //korean
                else if(dictionary.equals("oxford_web"))
                        url = "https://www.lexico.com/definition/";
                else if(dictionary.equals("urban_dictionary_web"))
                        url = "https://www.urbandictionary.com/define.php?term=";
                else if(dictionary.equals("merriam_webster_web"))
                        url = "https://www.merriam-webster.com/dictionary/";
                else if(dictionary.equals("macmillan_web"))
                        url = "https://www.macmillandictionary.com/dictionary/american/";
                else if(dictionary.equals("yahoo_ja_web"))
                        url = "http://dic.search.yahoo.co.jp/search?p=";
                else if(dictionary.equals("wiktionary_web"))
                        url = "https://en.m.wiktionary.org/wiki/";
                else if(dictionary.equals("google_web"))
                        url = "https://www.google.com/search?q=";
                else if(dictionary.equals("google_translate_web")) //korean
                        url = "https://translate.google.com/m/translate?hl=ko&ie=UTF8&q=";
                else if(dictionary.equals("forvo_web")) {
                        String subdomain = "www";
                        if(!lang.equals("en"))
                                subdomain = lang;
                        url = "https://" + subdomain + ".forvo.com/search/";
                }

                return url;
        }

        /**
         * When text is false, the MIME type from the content resolver or the extension decides:
         * only "text/" types are shown, and a type containing "html" after its start is rendered
         * as HTML. When text is true, an htm or html extension decides.
         */
        public static void showTextFile(Context context, File file, boolean text) {
                String encoding;
                String content = null;
                boolean html = false;

                if(!text) {
                        Uri uri = Uri.fromFile(file);
                        ContentResolver cr = context.getContentResolver();
                        String mime = cr.getType(uri);
                        // The resolver knows no type for a file: uri, so the extension gives it.
                        if(mime == null) mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
                        if(mime == null || mime.indexOf("text/") != 0) return;
                        if(mime.indexOf("html") > 0) html = true;
                } else {
                        String filename = file.getName();
                        int pos = filename.lastIndexOf(".");
                        if(pos > 0) {
                                String ext = filename.substring(pos + 1);
                                if(ext.equals("htm") || ext.equals("html")) html = true;
                        }
                }

                // Any failure while reading ends the method without a dialog; only the printed
                // stack trace records it.
                try {
                        InputStream stream = new BufferedInputStream(new FileInputStream(file));
                        encoding = Utils.detectEncoding(stream);

                        // detectEncoding closed the first stream, so the file is opened again and
                        // decoded with the detected charset. readLine drops line ends, so "\n" is
                        // added back after each line, including the last.
                        stream = new BufferedInputStream(new FileInputStream(file));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, encoding));
                        while ((line = reader.readLine()) != null) {
                                sb.append(line); sb.append("\n");
                        }
                        content = new String(sb);
                        stream.close();
                } catch (Exception e) {
                        e.printStackTrace();
                        return;
                }

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewGroup v = (ViewGroup)inflater.inflate(R.layout.viewer, null);
                TextView tv = (TextView)v.findViewById(R.id.viewer);
                tv.setTypeface(Typeface.DEFAULT);
                if(html) tv.setText(Html.fromHtml(content));
                else tv.setText(content);
                new AlertDialog.Builder(context)
                        .setTitle(file.getName())
                        .setView(v)
                        .setPositiveButton(R.string.close, new NoOpDialogClickListener())
                        .show();
        }

        /**
         * Reads the bundled license text and turns each empty line into "<br>", because HTML
         * rendering otherwise folds the newlines into spaces and the paragraph breaks would be
         * lost. The text is shown with its web addresses made into tappable links. If the asset
         * cannot be read, no dialog appears. When exitable is true, the dialog cannot be dismissed
         * by back or outside taps, and the close button's listener receives the flag.
         */
        public static void showLicenseDialog(Context context, boolean exitable) {
                AssetManager assetManager = context.getResources().getAssets();
                InputStream stream;
                String content = null;
                try {
                        stream = assetManager.open("txt/license.txt");
                        StringBuilder sb = new StringBuilder();
                        String line;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                        while ((line = reader.readLine()) != null) {
                                boolean br = line.equals("");
                                sb.append(line); sb.append(br ? "<br>\n" : "\n");
                        }
                        content = new String(sb);
                        stream.close();
                } catch (Exception e) {
                        e.printStackTrace();
                        return;
                }

                SpannableStringBuilder message = (SpannableStringBuilder) Html.fromHtml(content);
                // Linkify needs the Spannable from fromHtml, and LinkMovementMethod is what makes
                // the added link spans react to taps.
                Linkify.addLinks(message, Linkify.WEB_URLS);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewGroup v = (ViewGroup)inflater.inflate(R.layout.viewer, null);
                TextView tv = (TextView)v.findViewById(R.id.viewer);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(message);

                AlertDialog dialog = new AlertDialog.Builder(context)
                                                .setTitle(R.string.license_title)
                                                .setView(v)
                                                .setPositiveButton(R.string.close, new FinishOnClickListener(exitable, context))
                                                .show();
                if(exitable) dialog.setCancelable(false);
        }

        /**
         * The context must be an Activity, because it is cast for the dialog and the request.
         * Returns true only when the permission is already granted. Otherwise it shows the
         * rationale or asks directly, then returns false at once; the answer arrives later through
         * the activity's permission result callback with request_code.
         */
        public static boolean requestPermissionIfNeeded(Context context, String permission, int rationale_msg_id, int request_code) {
                Activity activity = (Activity) context;

                if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                /* Show an explanation to the user *asynchronously*, after the callback from
                ** the permission dialog by which the user denied the permission, and provide
                ** them a button that triggers another request.
                */
                                new AlertDialog.Builder(activity)
                                        .setMessage(rationale_msg_id)
                                        .setPositiveButton(R.string.alert_confirm_button,
                                                new PermissionRequestClickListener(activity, permission, request_code))
                                        .create()
                                        .show();

                        } else {

                                ActivityCompat.requestPermissions(activity, new String[]{permission}, request_code);
                        }
                        return false;
                } else {
                        return true;
                }
        }

        /**
         * Returns everything from the last dot on, dot included, so "song.mp3" gives ".mp3". With
         * no dot, lastIndexOf returns -1 and substring throws, which is caught and turned into "".
         * A null argument ends the same way.
         */
        public static String getFileExtension(String urlInfo)
        {
                String fileExt = "";
                try {
                        fileExt = urlInfo.substring(urlInfo.lastIndexOf('.'), urlInfo.length());
                } catch(Exception e) {
                        e.printStackTrace();
                        Log.d("Utils", "no extension found: " + urlInfo);
                        return "";
                }
                return fileExt;
        }

        /**
         * Creates a new empty file with a unique name in origpath's directory. The whole original
         * name is the prefix and its extension, dot included, is the suffix, so "a.mp3" yields a
         * name like "a.mp3<digits>.mp3". If that directory refuses, the external cache directory
         * is tried instead. Null is returned when both attempts fail. createTempFile also rejects
         * prefixes shorter than three characters, and that case falls through to the same
         * fallback.
         */
        public static File createTempCopy(Context context, File origpath) {
                File tmpfile = null, outdir = null;

                String filename = origpath.getName();
                int pos = filename.lastIndexOf('.');
                String extension = "";
                if(pos > 0) {
                        extension = filename.substring(pos, filename.length());
                }

                outdir = origpath.getParentFile();

                try {
                        tmpfile = File.createTempFile(filename, extension, outdir);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                if(tmpfile == null) {
                        outdir = context.getExternalCacheDir();
                        try {
                                tmpfile = File.createTempFile(filename, extension, outdir);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                return tmpfile;
        }

}
