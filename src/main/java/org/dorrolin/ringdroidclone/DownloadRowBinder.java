/*
 * Binds the cursor columns of a download list row to its views; six view ids are handled, and
 * false is returned for any other id so SimpleCursorAdapter binds it the default way. Size and
 * duration are filled in lazily: when the stored value is missing, the downloaded file is located
 * through DownloadActivity.getDownloadFileName and measured. The result is written back with
 * podcastDb.updateItem, so later binds read the stored value. The download icon shows whether the
 * file exists and whether it is video or audio, and it is tinted when the activity reports a
 * subtitle file. The progress bar reads the activity's mProgress map by row id.
 */
package org.dorrolin.ringdroidclone;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class DownloadRowBinder implements SimpleCursorAdapter.ViewBinder {
    final DownloadActivity downloadActivity;

    DownloadRowBinder(DownloadActivity downloadActivity) {
        this.downloadActivity = downloadActivity;
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getId() == R.id.row_icon) {
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            if ((imagePath != null) && (!imagePath.equals(""))){
                // The width is 100 dp converted to pixels and rounded, for example 200 px at
                // density 2.0; a height of 0 lets Picasso keep the aspect ratio.
                Picasso.with(downloadActivity).load(imagePath).resize((int)(100 * downloadActivity.mDensity +0.5), 0).into((ImageView) view);
            }
            return true;
        } else if (view.getId() == R.id.row_date) {
            TextView tv = (TextView) view;
            long epochTime = cursor.getLong(columnIndex);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
            // The column holds epoch seconds, and Date wants milliseconds; the date is formatted
            // in the default time zone.
            Date date = new Date(epochTime * 1000);
            String text = simpleDateFormat.format(date);
            tv.setText(text);
            return true;
        } else if (view.getId() == R.id.row_size) {
            TextView tv = (TextView) view;
            int sizeBytes = cursor.getInt(columnIndex);
            // A size of zero or below means no size is stored yet.
            if (sizeBytes <= 0) {
                /*
                 * No size stored: if the file was downloaded,
                 * store its size in the DB.
                 */
                String filenameNoPath = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                String filename = DownloadActivity.getDownloadFileName(downloadActivity, filenameNoPath, link, downloadActivity.downloadDir, true);
                if( filename == null ){
                    // With no resolvable file name, the size is shown as zero and nothing is
                    // written.
                    String sizeStr = downloadActivity.formatFileSize(0);
                    tv.setText(sizeStr);
                    return true;
                }
                File mFile = new File( filename );
                if ( mFile.exists() ){
                    long mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    sizeBytes = (int)mFile.length();
                    // Update database
                    ContentValues values = new ContentValues();
                    values.put("size", sizeBytes);
                    // Storing the size means the next bind of this row skips the file lookup.
                    downloadActivity.podcastDb.updateItem(mId, values);
                }
            }
            String sizeStr = downloadActivity.formatFileSize( sizeBytes );
            tv.setText(sizeStr);
            return true;
        } else if (view.getId() == R.id.progressbar) {
            long mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            // A negative progress value or a missing entry hides the bar; otherwise the bar shows
            // the value.
            if (downloadActivity.mProgress.containsKey(mId)) {
                int progress = downloadActivity.mProgress.get(mId);
                if ( progress < 0 ){
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((ProgressBar) view).setProgress(progress);
                }
            } else {
                view.setVisibility(View.GONE);
            }
            return true;
	    } else if (view.getId() == R.id.download) {
            String filenameNoPath = cursor.getString(cursor.getColumnIndexOrThrow("data"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String filename = DownloadActivity.getDownloadFileName(downloadActivity, filenameNoPath, link, downloadActivity.downloadDir, true);
            File mFile = null;
            if( filename != null ) {
                mFile = new File(filename);
            }

            // mFile is non-null whenever filename is, and the && stops before exists() is called
            // on null.
            if( (filename != null) && (mFile.exists()) ) {
                if( SoundFile.isVideoFile(filename) ) {
                    ((ImageView)view).setImageResource(R.drawable.type_movie);
                } else {
                    ((ImageView)view).setImageResource(R.drawable.type_music);
                }
            } else {
                ((ImageView)view).setImageResource(R.drawable.ic_download);
            }

            if( (filename!= null) && (downloadActivity.hasSubtitleFile(filename)) ) {
                int color = Color.parseColor("#aa00ccff");
                ((ImageView)view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView)view).clearColorFilter();
            }
                
            return true;
        } else if (view.getId() == R.id.row_duration) {
            TextView tv = (TextView) view;
            long durationMs = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
            // A duration of zero means unknown; only existing .mp3 or .mp4 files are probed.
            // getMediaDuration gives seconds, which are stored as milliseconds, and any exception
            // leaves the value at zero.
            if (durationMs == 0) {
                String filenameNoPath = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                String filepath = DownloadActivity.getDownloadFileName(downloadActivity, filenameNoPath, link, downloadActivity.downloadDir, true);
                if( filepath == null ){
                    return true;
                }
                File mFile = new File( filepath );
                if ( mFile.exists() && (filepath.endsWith(".mp3") || filepath.endsWith(".mp4")) ){
                    try{
                        long durationSec = downloadActivity.getMediaDuration(filepath);
                        long mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        // Update database
                        ContentValues values = new ContentValues();
                        values.put("duration", durationSec * 1000);
                        downloadActivity.podcastDb.updateItem(mId, values);
                        durationMs = durationSec * 1000;
                    } catch (Exception e) {
                        // leave the duration unknown
                    }

                }
            }
            // A zero duration shows "-:--". Otherwise, 3725000 ms gives 3725 s and 62 min, shown
            // as "1:02:05". Hours appear only above 60 minutes, so exactly one hour shows "60:00".
            if (durationMs == 0) {
                String s = "-:--";
                tv.setText(s);
            } else {
                double dur = (durationMs + 0.0) / 1000.0;
                int durInt = (int) dur;
                int min = durInt / 60;
                StringBuilder s = new StringBuilder();
                if (min > 60) {
                    int h = min / 60;
                    min = min % 60;
                    s.append(h);
                    s.append(":");
                    if (min < 10) {
                        s.append("0");
                    }
                }
                s.append(min);
                s.append(":");
                int sec = (durInt % 60);
                if (sec < 10) {
                    s.append("0");
                }
                s.append(sec);
                tv.setText(s.toString());
            }
            return true;
        } else {
            // Returning false hands this view back to the adapter's default binding.
            return false;
        }
    }
}
