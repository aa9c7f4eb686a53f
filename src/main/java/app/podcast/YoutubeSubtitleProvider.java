/*
 * Downloads YouTube captions and returns them as SRT text built by SrtWriter. loadSubtitles takes
 * the video id from a YouTube url and requests timedtext for the given language in srv2 form;
 * other urls are fetched as they are. An empty reply falls back to fetchCaptionUrl, which scrapes
 * the first caption track url from get_video_info. The srv2 XML is scanned line by line for <text
 * t="…"> elements, and each caption ends where the next one starts. Captions are collected in a
 * SubtitleTrack keyed by start milliseconds, and null is returned when none were collected.
 */
package app.podcast;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.jdaren.subtitlefile.Caption;
import org.jdaren.subtitlefile.SubtitleTrack;
import org.jdaren.subtitlefile.TimeCode;

public class YoutubeSubtitleProvider implements SubtitleSource {

    /**
     * Returns the first https url after captionTracks": in the decoded get_video_info response,
     * cut just before the next "," sequence, or null when the request fails.
     */
    public String fetchCaptionUrl(String videoID) {
        // call Youtube web api to fetch video information
        String linkurl = "";
        try {
            linkurl = "https://www.youtube.com/get_video_info?video_id=" + videoID + "&html5=1&eurl=" + URLEncoder.encode("https://youtube.googleapis.com/v/" + videoID, "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
        String str = "";

        try {
            URL topic = new URL(linkurl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) topic.openConnection();
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.106 Safari/537.36");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                line = URLDecoder.decode(line,"UTF-8"); // convert % sign back to & etc
                line = line.replace("\\u0026","&").replace("&quot;","\"");
                Log.d("YouTubeSubtitle", "XXX line = "+line);
                int pos;
                // Only the text from captionTracks": onward is kept, and reading stops at the
                // first line that has it.
                if( (pos = line.indexOf("captionTracks\":")) > 0)
                {
                    sb.append(line.substring(pos));
                    break;
                }
            }
            if( sb.length() > 0) {
                str = sb.toString();
            }
            br.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Get caption url
        int pos = str.indexOf("https:");
        // The url runs from the first "https:" up to the "," that closes its JSON string value.
        String caption_url = str.substring(pos, str.indexOf("\",\""));
        Log.d("YouTubeSubtitle", "XXX auto caption url = "+caption_url);

        return caption_url;
    }

    @Override
    public String[] loadSubtitles(String url, String filename, String lang) {
        // create url from video url
        String langcode = lang;
        String videoUrl = url;
        String videoID="";
        if( videoUrl.contains("youtu")) {
            String regex = "^https?://[^/]+/(?:v/|u/\\w/|embed/|watch\\?v=)([^#&?]+)";
            Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(videoUrl);
            if( !matcher.matches())
                return null;
            videoID = matcher.group(1);
            // The timedtext url carries the id, the requested language and the srv2 format.
            url = "https://video.google.com/timedtext?v=" + videoID+"&lang="+langcode+"&fmt=srv2";
        }

        SubtitleTrack tto = new SubtitleTrack();
        try {
            URL ted = new URL(url);
            // Get the subtitles
            HttpURLConnection urlConnection = (HttpURLConnection) ted.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder xml = new StringBuilder();
            String line;
            String preline = "";

            // One character is read only to detect an empty reply.
            int c = br.read();
            if (c== -1) {
                // empty response: look up the caption url and fetch the subtitles from there
                br.close();
                in.close();
                // For a url without "youtu", videoID is still "" here.
                String myurl = fetchCaptionUrl(videoID);
                if( myurl==null)
                    return null;
                // Get the subtitles
                ted = new URL(myurl+"&fmt=srv2");
                urlConnection = (HttpURLConnection) ted.openConnection();
                in = new BufferedInputStream(urlConnection.getInputStream());
                br = new BufferedReader(new InputStreamReader(in));
            }

            // Convert to SubtitleTrack object
            long time_offset=0;
            TimeCode start=null;
            String content="";

            tto.fileName = filename; // set the filename
            while ((line = br.readLine()) != null) {
                // text after the last opening tag handled so far
                String rest = line;
                // preline holds the unparsed tail of the previous line, so an opening tag split
                // across lines is still found.
                line = preline + line;

                int pos,pos2,end;
                while ((pos = line.indexOf("<text t=\"")) >= 0) {
                    // start time in milliseconds, e.g. <text t="7817" ...
                    end = line.indexOf("\"", pos+9);
                    String tmp = line.substring(pos+9,end);
                    Log.d("YouTubeSubtitle", "start = "+tmp);
                    long ms = Integer.parseInt(tmp);
                    ms += time_offset;
                    TimeCode t = new TimeCode("ms", "" + ms);

                    pos2 = line.indexOf(">", end);
                    rest=line.substring(pos2+1);

                    // add the previous subtitle to the map
                    int append_pos = line.substring(pos,pos2).indexOf("append=");
                    // The previous caption ends where this one starts, so captions starting at
                    // 1000 and 3500 give the first one an end of 3500.
                    if( start != null && !content.equals("") && append_pos==-1) {
                        Caption cc = new Caption();
                        cc.start = start;
                        cc.end = t;
                        cc.content = content.replace("&amp;", "&");
                        tto.captions.put(cc.start.toMillis(), cc);
                        content = "";
                    }
                    if( append_pos < 0)
                        start = t;

                    // collect the text up to </text>
                    while ((end = rest.indexOf("</text>")) < 0) {
                        content += rest+"\n";
                        rest = br.readLine();
                        if (rest == null)
                            throw new IOException("captions end inside a text element");
                    }
                    // text before </text>
                    content += rest.substring(0,end);
                    // 7 is the length of "</text>"; the text after it is scanned again for more
                    // elements on the same line.
                    line = rest.substring(end+7)+"\n";
                }
                preline = line;
                // the last caption ends with </timedtext>
                if( rest.indexOf("</timedtext>")<0) {
                    continue;
                }
                Caption cc = new Caption();
                cc.start = start;
                cc.end = new TimeCode("ms", "" + (cc.start.toMillis() + 1000));
                cc.content = content.replace("&amp;","&");
                tto.captions.put(cc.start.toMillis(), cc);
                break;
            }

            br.close();
            in.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.d("YouTubeSubtitle", "" + e.getClass() + "--" + e.getMessage());
        }

        if( tto.captions.size() > 0) {
            // The track is marked built before formatting, and SrtWriter turns it into the
            // returned array.
            tto.built = true;
            org.jdaren.subtitlefile.SrtWriter srt = new org.jdaren.subtitlefile.SrtWriter();
            String[] out = srt.format(tto);
            return out;
        }
        else
            return null;
    }
}
