/*
 * Binds three views of a download row from the cursor. The icon loads the "image" column's URL
 * with Picasso, and the date turns a stored seconds value into "MM/dd HH:mm". The title has HTML
 * stripped through the activity. Returning true marks a view as handled, and false lets the
 * adapter bind any other view in its default way.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

class DownloadViewBinder implements SimpleCursorAdapter.ViewBinder {
    final DownloadActivity download;

    DownloadViewBinder(DownloadActivity download){
        this.download = download;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        if (view.getId() == R.id.row_icon) {
            String url = cursor.getString(cursor.getColumnIndexOrThrow("image"));
            // A null or empty URL leaves the icon as it is, but the view still counts as bound.
            if(url != null && ! url.equals("")) {
                Picasso.with(download)
                        .load(url)
                        .resize((int)(100 * download.mDensity + 0.5), 0)
                        .into((ImageView) view);
            }
            return true;
        }else if (view.getId() == R.id.row_date) {
            TextView tv = (TextView) view;
            long stamp = cursor.getLong(columnIndex);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd HH:mm");
            // The column holds seconds and Date takes milliseconds, hence × 1000.
            String date = simpleDateFormat.format(new Date(stamp * 1000));
            tv.setText(date);
            return true;
        }else if(view.getId() == R.id.row_title){
            TextView tv = (TextView) view;
            String title = cursor.getString(columnIndex);
            tv.setText(download.stripHtml(title));
            return true;
        }

        return false;
    }
}
