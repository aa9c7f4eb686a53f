package org.dorrolin.ringdroidclone;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DownloadConfirmListener implements
        DialogInterface.OnClickListener {
    final DownloadActivity owner;
    final EditText urlText;

    DownloadConfirmListener(DownloadActivity o, EditText t) {
        owner = o;
        urlText = t;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Input that is not an http or https URL is ignored without a message. matches() needs the
        // whole string, and [^ ]* rejects spaces.
        String myurl = urlText.getText().toString();

        if (myurl != null) {
            myurl = myurl.trim();
            if (!myurl.matches("^https?://[^ ]*")) {
                return;
            }

            // youtube share links look like http://youtu.be/
            // and mean http://www.youtube.com/watch?v=
            if (myurl.contains("youtu")) { // any youtube links
                // User, c and channel links skip the video path and go to the generic
                // FeedDownloadTask below.
                if (myurl.indexOf("/user/") < 0
                    && myurl.indexOf("/c/") < 0
                    && myurl.indexOf("/channel/") < 0) {
                    // with id and/or playlist id
                    Pattern p = Pattern.compile("^https?://[^/]+/(?:v/|u/\\w/|embed/|watch\\?v=)?([^#&?]+)", Pattern.CASE_INSENSITIVE);
                    // Takes the host, an optional v/, u/x/, embed/ or watch?v= prefix, and an id
                    // up to #, & or ?. Because matches() needs the whole URL, "…/watch?v=abc"
                    // matches but "…/watch?v=abc&list=x" falls through to FeedDownloadTask.
                    Matcher m = p.matcher(myurl);
 
                    if (m.matches()) {
                        // currentAuthor is set to "Youtube" only for this doDownload call and then
                        // restored.
                        String save = owner.currentAuthor;
                        owner.currentAuthor = "Youtube";
                        String filename = DownloadActivity.getDownloadFileName(owner, myurl, myurl, 
                            owner.downloadDir, true);
                        owner.currentAuthor = save;
                        File mFile = null;
                        if (filename != null) {
                            mFile = new File(filename);
                        }
                        Log.d("DownloadActivity", "XXX download file = " + filename + ", url = " + myurl);
                        // Resolving and downloading run only when a filename was returned and no
                        // file exists there. Otherwise the "file found" toast is shown.
                        if (mFile != null && !mFile.exists()) {
                            // put processDialog here
                            owner.progressDialog = new ProgressDialog(owner);
                            owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            owner.progressDialog.setTitle(R.string.progress_dialog_downloading);
                            owner.progressDialog.setCancelable(true);
                            owner.progressDialog.setCanceledOnTouchOutside(false);
                            owner.progressDialog.setOnCancelListener(new 
                                DownloadCancelListener(this));
                            AsyncTask<String, Void, String> guessUrl = new
                                GuessUrlTask(this);
                            guessUrl.execute(new String[]{myurl});
                        } else {
                            Toast.makeText(owner, R.string.download_file_found,
                                Toast.LENGTH_SHORT).show();
                        }
                    // Returning here keeps FeedDownloadTask from also running for a matched video
                    // link.
                    return;
                    }
                }
            }

            FeedDownloadTask task = new FeedDownloadTask(owner);
            task.execute(new String[]{myurl});
        }
    }
}
