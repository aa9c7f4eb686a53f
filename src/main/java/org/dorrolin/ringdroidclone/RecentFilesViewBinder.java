/*
 * Binds recent-file cursor rows to list views by view id. The icon shows the file kind and the
 * subtitle colour, the duration is formatted as a time, the name prefers the title column, and the
 * star shows the favourite flag and gets a click listener. Returning true means the view was bound
 * here; returning false leaves SimpleCursorAdapter's default binding in place.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;

class RecentFilesViewBinder implements SimpleCursorAdapter.ViewBinder {
    final RecentFilesActivity activity;

    RecentFilesViewBinder(RecentFilesActivity that) {
        activity = that;
    }
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getId() == R.id.row_icon) {
            // Path has the filename and title is empty
            String filename = cursor.getString(cursor
                    .getColumnIndexOrThrow("path"));
            File f = new File(filename);
            // Folder, video, playlist, then music: the first match picks the icon.
            if (f.isDirectory()) {
                ((ImageView) view).setImageResource(R.drawable.ic_file_folder);
            } else if (SoundFile.isVideoFile(filename)) {
                ((ImageView) view).setImageResource(R.drawable.type_movie);
            } else if (Utils.isPlaylistFile(filename)) {
                ((ImageView) view).setImageResource(R.drawable.type_playlist);
            } else {
                ((ImageView) view).setImageResource(R.drawable.type_music);
            }
            int colormode;
            // A nonzero colour from findSubtitleColor tints the icon; otherwise the filter is
            // cleared so that a recycled view doesn't keep an earlier row's tint.
            if ((colormode=Utils.findSubtitleColor(filename)) != 0) {
                ((ImageView)view).setColorFilter(colormode, PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView)view).clearColorFilter();
            }

            return true;

        } else if (view.getId() == R.id.row_duration) {
            TextView tv = (TextView) view;

            long ms = cursor.getLong(cursor
                    .getColumnIndexOrThrow("duration"));

            // Zero or negative durations show "-:--".
            if (ms <= 0) {
                tv.setText("-:--");
                return true;
            }
            // The duration becomes whole seconds and then minutes, and hours are split off only
            // above 60 minutes, e.g. 3725000 ms gives 62 minutes, shown as 1:02:05, while exactly
            // 60 minutes shows 60:00.
            double seconds = ms / 1000.0;
            int displaySeconds = (int) seconds;
            int displayMinutes = displaySeconds / 60;
            StringBuilder s = new StringBuilder();
            if (displayMinutes > 60) {
                int h = displayMinutes / 60;
                displayMinutes = displayMinutes % 60;
                s.append(h);
                s.append(":");
                if (displayMinutes < 10)
                    s.append("0");
            }
            s.append(displayMinutes);
            s.append(":");
            displaySeconds = displaySeconds % 60;
            if (displaySeconds < 10)
                s.append("0");
            s.append(displaySeconds);
            tv.setText(s.toString());
            return true;

        } else if (view.getId() == R.id.row_name) {
            TextView tv = (TextView) view;

            cursor.getString(columnIndex);

            String tv2Val = cursor.getString(cursor
                    .getColumnIndexOrThrow("title"));

            // A null or empty title returns false, so the adapter fills the view with the mapped
            // column's value in the default way.
            if (tv2Val != null && !tv2Val.equals("")) {
                tv.setText(tv2Val);
                return true;
            } else {
                return false;
            }
        } else if (view.getId() == R.id.row_favor) {
            int favor = cursor.getInt(columnIndex);
            ImageView iv = (ImageView) view;
            int favorResource = R.drawable.ic_menu_star_0;
            if (favor != 0)
                favorResource = R.drawable.ic_menu_star_1;
            iv.setImageResource(favorResource);
            // A new listener is attached on every bind, and it looks up the row from the view's
            // list position at click time, so a recycled view acts on the row it currently shows.
            iv.setOnClickListener(new FavorClickListener(this));
            return true;
        }
        return false;
    }
}
