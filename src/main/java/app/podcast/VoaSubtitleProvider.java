/*
 * Fetches a story's text and returns it as a single subtitle string. A url containing "/audio/" is
 * first downloaded, and its first href="/content/….html" link is joined to the part of the url
 * before "/audio/"; any other url is used as the story page itself. The story page is then read
 * past its first "</button>" line. The first line starting with "<p>" is dropped, and text is kept
 * from the second such line up to a line holding id="comments". The result is a one-element array,
 * or null when no link or no text was found.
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

public class VoaSubtitleProvider implements SubtitleSource {

    @Override
    public String[] loadSubtitles(String url, String filename, String lang) {

        boolean ok = false;
        String content_link = "";
        String content = null;

        int pos = url.indexOf("/audio/");
        if (pos > 0)
            content_link = url.substring(0, pos);

        if (pos > 0) {
            // Get the content of the mp3 page
            try {
                URL topic = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) topic.openConnection();

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    // <a href="/content/genetically-engineered-mosquitoes-in-brazil-fight-against-zika/3017234.html"
                    pos = line.indexOf("href=\"/content/");
                    if (pos >= 0) {
                        // 15 is the length of href="/content/ and 6 skips href=", so the taken
                        // part runs from "/content/" through ".html". If ".html" is missing, end
                        // is -1, substring throws, and ok stays false.
                        int end = line.indexOf(".html", pos + 15);
                        content_link += line.substring(pos + 6, end + 5);
                        ok = true;
                        break;
                    }
                }
                br.close();
                in.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("VOASubtitle", "content_link = " + content_link);

            // Without a content link there is no story page to read.
            if (!ok)
                return null;
        }
        else  // try the url directly if the url doesn't contain "/audio/"
            content_link = url;

        try {
            // Get the content of the story
            URL topic = new URL(content_link);
            HttpURLConnection urlConnection = (HttpURLConnection) topic.openConnection();
            urlConnection.setInstanceFollowRedirects(true);
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder sb = new StringBuilder();
            // Everything up to and including the first "</button>" line is skipped before the
            // paragraphs are searched.
            while ((line = br.readLine()) != null) {
                if( line.indexOf("</button>") >= 0)
                    break;
            }
            // the first line starting with <p> is skipped
            while ((line = br.readLine()) != null) {
                if( line.indexOf("<p>") == 0)
                    break;
            }
            while ((line = br.readLine()) != null) {
                if( line.indexOf("<p>") == 0)
                    break;
            }
            // line is null here when the page has fewer than two lines starting with "<p>", so
            // nothing is appended.
            Log.d("VOASubtitle", "line = " + line);
            if (line != null) {
                sb.append(line);
                sb.append("\n");
            }
            while ((line = br.readLine()) != null) {
                // The check uses > 0, so a marker at the very start of a line does not end the
                // text.
                if( line.indexOf("id=\"comments\"") > 0)
                    break;
                Log.d("VOASubtitle", "line = " + line);
                sb.append(line);
                sb.append("\n");
            }
            // An empty buffer leaves content null, which makes the method return null.
            if (sb.length() > 0)
                content = sb.toString();
            Log.d("VOASubtitle", "content = " + content);

            br.close();
            in.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            // Any other failure is only logged, and content stays null unless the text was already
            // built.
            Log.d("VOASubtitle", "" + e.getClass() + "--" + e.getMessage());
        }

        String[] subtitles;
        if (content != null) {
            subtitles = new String[1];

            subtitles[0] = content;

            return subtitles;
        }
        else
            return null;
    }
}
