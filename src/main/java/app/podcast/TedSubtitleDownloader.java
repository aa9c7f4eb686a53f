/*
 * Fetches a talk page and scans it line by line for the numeric id in its page-init data. It then
 * downloads that talk's subtitle file for the language code and parses each cue into a caption
 * keyed by its start time in milliseconds. Each cue ends where the next one begins, and only the
 * last cue uses its own end time. The track is rendered with SrtFormat. Returns null when no id is
 * found or no captions were read; errors are caught and logged.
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

import org.jdaren.subtitlefile.Caption;
import org.jdaren.subtitlefile.SrtFormat;
import org.jdaren.subtitlefile.SubtitleTrack;
import org.jdaren.subtitlefile.TimeCode;

// Reads the talk id from a TED talk page, then downloads the talk's WebVTT
// subtitles for the given language and converts them.
public class TedSubtitleDownloader implements SubtitleSource {

	/**
	 * outputFilename is only set as the track's fileName, which SrtFormat receives.
	 */
	public String[] loadSubtitles(String url, String outputFilename, String lang) {		
		
		long talk_id = 0;

		if (url.startsWith("http:")) {
			// Plain http is switched to https before connecting.
			url = url.replaceAll("^http:", "https:");
		}

		try {
			URL ted_url = new URL(url);

			HttpURLConnection con = (HttpURLConnection) ted_url.openConnection();

			InputStream is = con.getInputStream();

			BufferedInputStream in = new BufferedInputStream(is);
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);

			StringBuilder sb = new StringBuilder();

			String line = "";

			while ((line = br.readLine()) != null) {

				// Only the first line containing the init marker is examined. If that line has no
				// id, talk_id stays 0 and no subtitles are fetched.
				int pos = line.indexOf("talkPage.init\",");
				if (pos < 0) {
					continue;
				}
				pos = line.indexOf("current_talk\":\"");
				if (pos > 0) {
					// 15 is the length of the marker current_talk":" so the id starts right after
					// it and ends at the next quote.
					int end = line.indexOf("\"", pos + 15);
					String id = line.substring(pos+15, end);
					
					Log.d("TedSubtitle", "talk_id = " + id);
					
					// A non-numeric id throws NumberFormatException; the catch below handles it,
					// leaving talk_id at 0.
					talk_id = Integer.parseInt(id);
				}
				
				break;
			}

			br.close();
			in.close();

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception ex) {
			Log.d("TedSubtitle", ex.getClass() + "--" + ex.getMessage());
		}
		// Without an id there is no subtitle URL to build, so nothing is fetched.
		if (talk_id == 0) {
			return null;
		}
		
		SubtitleTrack tto = new SubtitleTrack();
		
		String vtt_url = "https://hls.ted.com/talks/" + talk_id + "/subtitles/" + lang + "/full.vtt";
		
		
		try {
            URL ted_url = new URL(vtt_url);

            HttpURLConnection con = (HttpURLConnection) ted_url.openConnection();

            InputStream is = con.getInputStream();

            BufferedInputStream in = new BufferedInputStream(is);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);

            StringBuilder sb = new StringBuilder();

            String line = "";
            
            TimeCode start = null;
            TimeCode end = null;
            
            String content = "";
            
            tto.fileName = outputFilename;
            
            // skip the WEBVTT header line
            line = br.readLine();
            
            while ((line = br.readLine()) != null) {
                
            	String line1 = line;
            	
            	int pos = line1.indexOf(" --> ");
            	
            	if (pos >= 0) {
            		
            		String tmp = line1.substring(0, pos);
            		Log.d("TedSubtitle", "start = " + tmp);
            		
            		long ms = parseTimestamp(tmp);
            		
            		TimeCode time = new TimeCode("ms", "" + ms);
            		
            		tmp = line1.substring(pos + 5);
                    Log.d("TedSubtitle", "end = " + tmp);
                    
                    ms = parseTimestamp(tmp);
            		
            		end = new TimeCode("ms", "" + ms);
            		
            		// the previous cue ends where this one starts
            		if (start != null) {
						Caption caption = new Caption();
						caption.start = start;
						caption.end = time;
						caption.content = content;
						
						int startMilliSeconds = 0;
						startMilliSeconds = caption.start.toMillis();

						tto.captions.put(
								startMilliSeconds,
								caption);
					}
            		
            		start = time;
            		
            		// The line after a timing line is the cue text. Following non-empty lines are
            		// appended with newlines until a blank line or the end of the stream.
            		content = br.readLine();
            		
            		while ((line1 = br.readLine()) != "" && line1 != null && line1.length() > 0) {
            			content += "\n" + line1;
            		}
            		
            		Log.d("TedSubtitle", "content = " + content);
            		
            	}
            	
            }
            
            // The last cue is stored after the loop with the end time from its own timing line. If
            // no cue was read, start is null and toMillis throws; the catch below handles it, and
            // null is returned.
            Caption caption = new Caption();
            caption.start = start;
            int startMilliSeconds = 0;
            startMilliSeconds = caption.start.toMillis();
            
            if (end == null) {
            	end = new TimeCode("ms", "" + (startMilliSeconds + 1000));
            }
            
            caption.end = end;
            caption.content = content;

            tto.captions.put(
                            startMilliSeconds,
                            caption);
            
            br.close();
            in.close();
            
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("TedSubtitle", ex.getClass() + "--" + ex.getMessage());
        }
		
		Log.d("TedSubtitle", "OKKKKKKKKKKKK");
		
		// Formatting happens only when at least one caption was stored.
		if (tto.captions.size() > 0) {
			tto.transcript = true;
			SrtFormat srt = new SrtFormat();
			String[] ret = srt.format(tto);
			return ret;
		}
		
		return null;
	}

	/**
	 * Parses HH:MM:SS.fff into milliseconds by adding the fraction as-is; for example,
	 * '00:01:02.500' gives (60+2)*1000+500 = 62500.
	 */
	private long parseTimestamp(String timestamp) {

		String[] tmp = timestamp.split(":");
		int h = Integer.parseInt(tmp[0]) * 60 * 60;
		int m = Integer.parseInt(tmp[1]) * 60;
		tmp = tmp[2].split("\\.");
		int s = Integer.parseInt(tmp[0]);
		int cs = Integer.parseInt(tmp[1]);

		return (h + m + s) * 1000 + cs;
	}
}
