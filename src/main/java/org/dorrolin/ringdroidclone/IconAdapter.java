/*
 * Binds list rows through SimpleAdapter and then sets each row's icon from its position and its
 * "index" value. The first two rows get fixed folder and text-size icons. Other rows are matched
 * against the activity's primary and second subtitle indices and get a subtitle icon, tinted only
 * for the primary one.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

class IconAdapter extends SimpleAdapter {
    final RingdroidEditActivity activity;
    IconAdapter(RingdroidEditActivity activity, Context context, List data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.activity = activity;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret_val = super.getView(position, convertView, parent);
        ImageView iv = (ImageView)ret_val.findViewById(R.id.row_icon);
        HashMap map = (HashMap)getItem(position);
        // Every row's map must carry an Integer under "index"; it is unboxed below, so a missing
        // value throws.
        Integer index = (Integer) map.get("index");
        int icon;
        // Stored indices are offset by two, so a row with index 5 is compared as 3: with
        // mSubtitleIndex 3 it gets the tinted icon, and with only mSecondSubtitleIndex 3 it gets
        // the plain icon.
        index -= 2;
        if (position == 0) {
            icon = R.drawable.ic_file_folder;
        }
        else if (position == 1) {
            icon = R.drawable.ic_menu_textsize;
        }
        else if (index == activity.mSubtitleIndex) {
            icon = R.drawable.ic_subtitle;
        }
        else if (index == activity.mSecondSubtitleIndex) {
            icon = R.drawable.ic_subtitle;
        }
        else {
            icon = android.R.color.transparent;
        }
        iv.setImageResource(icon);
        if (icon == R.drawable.ic_subtitle) {
            if (index == activity.mSubtitleIndex) {
                int drawableColor = Color.parseColor("#00ccff");
                iv.setColorFilter(drawableColor, PorterDuff.Mode.SRC_ATOP);
            }
            else {
                // Recycled row views may still carry the tint from an earlier primary row, so it
                // is cleared explicitly.
                iv.clearColorFilter();
            }
        }

        return ret_val;
    }
}
