/*
 * Fetches subtitles for one podcast link in the background and reports the result to
 * DownloadActivity. The params are four strings: the link, the save path, an item id and a list
 * position. The link's text picks one of five downloaders, and any lines they return go to
 * savefile plus ".tmp", which is then renamed over savefile. The returned byte length, 0 meaning
 * failure, chooses the success or failure toast. Progress values sit in the activity's mProgress
 * map under the id until completion removes them, and a negative position skips every list
 * refresh.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import app.podcast.CnnSubtitleDownloader;
import app.podcast.StorynorySubtitleDownloader;
import app.podcast.TedSubtitleDownloader;
import app.podcast.VoaSubtitleProvider;
import app.podcast.YoutubeSubtitleProvider;

public class DownloadSubtitleTask extends AsyncTask {

    final DownloadActivity activity;
    private Long id;
    private int position;

    public DownloadSubtitleTask(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any param is not a
        // String.
        return fetchSubtitle(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        onFetchComplete((Long)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onSubtitleProgress((Integer[])values);
    }

    private String pendingLink = null;
    private String errorText = null;
    private long lastUpdateTime = -1;

    protected Long fetchSubtitle(String... params) {

        errorText = null;
        // Both numbers are parsed before any download starts, so a malformed id or position throws
        // NumberFormatException and nothing is fetched.
        id = Long.parseLong(params[2]);
        position = Integer.parseInt(params[3]);
        String savefile = params[1];
        String tmpfile  = savefile+".tmp";
        File subFilePtr = new File(tmpfile);

        String link = params[0];
        String[] subLines = null;
        Log.d("DownloadActivity", "Fetch Podcast link = " + link);
        // The checks run in order and the first match wins. Only this first test ignores case; the
        // others are case-sensitive.
        if(link.toLowerCase().contains("tedtalks_") || link.contains("ted.com")){
            TedSubtitleDownloader sd = new TedSubtitleDownloader();
            subLines = sd.loadSubtitles(link, savefile, "en");
        }else if(link.contains("voanews.com/")){
            VoaSubtitleProvider sd = new VoaSubtitleProvider();
            subLines = sd.loadSubtitles(link, savefile, "en");
        }else if(link.contains("Storynory") || link.contains("storynory.com")) {
            StorynorySubtitleDownloader sd = new StorynorySubtitleDownloader();
            subLines = sd.loadSubtitles(link, savefile, "en");
        }else if(link.contains("youtu")) {
            YoutubeSubtitleProvider sd = new YoutubeSubtitleProvider();
            subLines = sd.loadSubtitles(link, savefile, "en");
        }else if(link.contains("/big/studentnews/")) {
            // Drops the last 13 characters of the link, adds ".scc" and swaps in the host from the
            // pattern. This branch leaves subLines null, so the result depends on the temporary
            // file alone.
            String scclink = link.substring(0,link.length()-13)+".scc";
            scclink = scclink.replaceAll("http:\\/\\/podcasts\\.cnn\\.net", "http://ht.cdn.turner.com");
            Log.d("DownloadActivity", "SCC Link = " + scclink);

            CnnSubtitleDownloader sd = new CnnSubtitleDownloader();
            sd.loadSubtitles(scclink, savefile, "en");
            subLines = null;

        }

        if( subLines != null ) {
            try {
                if (!subFilePtr.exists()) {
                    subFilePtr.createNewFile();
                }

                FileWriter fw = new FileWriter(subFilePtr.getAbsoluteFile());
                BufferedWriter bw = new BufferedWriter(fw);
                for(int i=0; i < subLines.length; i++){
                    bw.write(subLines[i] + "\n");
                }
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
                // The partial temporary file is removed so it is never renamed into place.
                if(subFilePtr.exists()) {
                    subFilePtr.delete();
                }
            }
        }

        if(subFilePtr.exists()) {
            File saveFile = new File(savefile);
            // The length is read before the rename, because afterwards subFilePtr names a path
            // that no longer exists. An empty line array still makes a zero-length file, so the
            // result is 0 and the failure toast shows.
            long mSubtitleLen = subFilePtr.length();
            subFilePtr.renameTo(saveFile);
            return mSubtitleLen;
        }
        return 0L;
    }

    protected void onFetchComplete(Long result) {
        String finalMessage = "";

        if (result>0) {
            finalMessage =
                    String.format(
                            activity.getResources().getString(R.string.subtitle_parsed),
                            result);
        }else{
            finalMessage = activity.getResources().getString(R.string.subtitle_fail_to_parse);
        }

        Log.d("DownloadActivity", finalMessage);
        Toast.makeText(activity, finalMessage, Toast.LENGTH_SHORT).show();
        activity.mProgress.remove(id);
        if(position >= 0) {
            activity.mAdapter.notifyDataSetChanged();
        }
    }

    protected void onSubtitleProgress(Integer... values) {
        int progress = values[0];
        activity.mProgress.put(id, progress);
        if(position < 0){
            return;
        }

        // only refresh the row if it is currently visible
        ListView listView = activity.getListView();
        int first = listView.getFirstVisiblePosition();
        if (position >= first && position <= listView.getLastVisiblePosition()) {
            // Children are indexed from the first visible row: with first at 5, position 7 is
            // child 2, and getView rebinds that view in place.
            View view = listView.getChildAt(position - first);
            activity.mAdapter.getView(position, view, listView);
        }
    }
}
