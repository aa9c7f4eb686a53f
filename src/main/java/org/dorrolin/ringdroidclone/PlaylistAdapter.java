/*
 * Builds each row of the editor's file list. The ArrayAdapter inflates or recycles the row, and
 * getView then fills in the label, type icon, size, duration and icon tint, and attaches an
 * options listener. The label and duration come from a MediaStore query on the file's absolute
 * path. Answers are kept in the owning activity's mediaInfoCache, so later binds of the same path
 * skip the query. The activity also supplies the SDK level, the query call and the text helpers,
 * so this adapter works only inside that editor.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

/**
 * Adapter over File items that shows each file's media title, type icon, size and duration.
 * MediaStore lookups are cached per absolute path in the activity.
 */
class PlaylistAdapter extends ArrayAdapter {
    /**
     * The activity is kept for its cache and helpers. The other arguments go unchanged to
     * ArrayAdapter, which first writes each item's toString into textViewResourceId; getView then
     * replaces that text.
     */
    PlaylistAdapter(RingdroidEditActivity activity, Context context, int resource,
                    int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
    }
    
    public View getView(int position, View convertView,
            ViewGroup parent) {
        // The superclass reuses convertView when one is given, so every field below must be set on
        // every bind, or a recycled row would show a previous file's values.
        View row = super.getView(position, convertView, parent);
        // The parent is cast so it can be passed to the options listener; binding this adapter
        // under another kind of AdapterView would throw ClassCastException here.
        ListView listView = (ListView) parent;

        TextView tv = (TextView) row.findViewById(R.id.row_name);
        ImageView iv = (ImageView) row.findViewById(R.id.row_icon);
        TextView sz = (TextView) row.findViewById(R.id.row_size);
        TextView dur = (TextView) row.findViewById(R.id.row_duration);
        ImageView opt = (ImageView) row.findViewById(R.id.row_options_button);

        File f = (File) getItem(position);
        String filename = f.getName();

        String artist = activity.titleFromFileName(filename);

        String filepath = f.getAbsolutePath();
        // The cache is created lazily on the activity, so it outlives this adapter and is shared
        // with anything else using that field.
        if (activity.mediaInfoCache == null) {
            activity.mediaInfoCache = new HashMap<String, MediaInfo>();
        }

        // A null title and -1 duration mean "nothing known"; they stay so when the query finds no
        // row.
        String title = null;
        long duration = -1;

        // Only files found in MediaStore are cached, so a file it doesn't know is queried again
        // every time its row is drawn.
        MediaInfo mi = (MediaInfo) activity.mediaInfoCache.get(filepath);

        if (mi == null) {
            String[] cols = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATA
            };

            // getContentUriForPath picks the internal or external audio table to match where the
            // path lives.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(filepath);

            // From API 29, video files are looked up in the video table instead of the audio table
            // picked for the path.
            if(SoundFile.isVideoFile(filepath) && activity.sdkVersion >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }

            // The path is bound as a parameter, so quotes in file names need no escaping. With no
            // wildcard added, LIKE matches rows whose DATA column equals the path, and SQLite's
            // LIKE ignores ASCII case.
            String whereClause = MediaStore.Audio.Media.DATA + " LIKE ?";
            String[] selectionArgs = new String[]{filepath};
            String orderBy = null;

            // Query the media manager for this song
            Cursor c = activity.managedQuery(contentUri, cols, whereClause, selectionArgs, orderBy);

            // When several rows share the path, only the first one is read.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                int colIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                title = c.getString(colIndex);

                // An empty title still creates a cache entry, so the file is not queried again and
                // keeps its file-name label.
                if(title == null) {
                    title = "";
                }

                colIndex = c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                // MediaStore durations are milliseconds. For example, 215000 is shown below as 215
                // seconds.
                duration = (long)c.getInt(colIndex);

                mi = new MediaInfo();
                mi.title = title;
                mi.duration = duration;
                // The key is the absolute path, so two list entries for the same file share one
                // entry.
                activity.mediaInfoCache.put(filepath, mi);
            }
        }else {
            title = mi.title;
            duration = mi.duration;
        }

        // The MediaStore title replaces the name derived from the file name only when it is
        // non-empty.
        if(title != null && title.length() != 0) {
            artist = title;
        }

        // The generic audio icon is kept for names isMediaFile rejects. Among media names,
        // isVideoFile picks the movie icon and everything else gets the music icon.
        int icon = R.drawable.type_audio;

        if(SoundFile.isMediaFile(filename)) {
            if(SoundFile.isVideoFile(filename)) {
                icon = R.drawable.type_movie;
            }else {
                icon = R.drawable.type_music;
            }
        }

        tv.setText(artist);
        iv.setImageResource(icon);
        // File.length returns 0 for a missing file, so such a row shows a zero size rather than
        // failing.
        sz.setText(Utils.formatFileSize(f.length()));

        // -1 means no MediaStore row was found.
        if(duration > -1) {
            // Integer division drops the milliseconds: both 215000 and 215999 become 215 seconds,
            // which durationToString shows as 3:35.
            dur.setText(activity.durationToString(duration / 1000));
        }else {
            dur.setText("-:--");
        }

        // Utils.getSubtitleColor derives the tint from the file. SRC_ATOP paints it only over the
        // icon's opaque pixels, so the icon's shape is kept.
        int colormode = Utils.getSubtitleColor(f);

        // 0 means no subtitle color. The filter must be cleared because a recycled row's icon can
        // still carry a previous row's tint.
        if(colormode != 0) {
            iv.setColorFilter(colormode, PorterDuff.Mode.SRC_ATOP);
        }else {
            iv.clearColorFilter();
        }

        // A new listener is made on each bind so that it captures this row's position and file.
        PlaylistItemClickListener listener = new PlaylistItemClickListener(this, opt, position, f, listView);
        // Setting the listener replaces the one a recycled row still carried.
        opt.setOnClickListener(listener);

        return row;
    }

    /**
     * The owning editor, read for its media cache, SDK level, query call and formatting helpers.
     */
    final RingdroidEditActivity activity;
}
