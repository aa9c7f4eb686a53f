/*
 * Binds each row through SimpleAdapter's map-based mapping, then sets the row icon from the list's
 * checked state. The checked row shows the subtitle icon and every other row gets a transparent
 * image.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

class SubtitleRowAdapter extends SimpleAdapter {
    final RingdroidEditActivity editActivity;

    SubtitleRowAdapter(RingdroidEditActivity editActivity, Context context,
                       List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.editActivity = editActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ImageView iconView = (ImageView) view.findViewById(R.id.row_icon);
        getItem(position);

        // The parent is cast to ListView because the checked state is read from it, so this
        // adapter only works inside a ListView.
        ListView lv = (ListView) parent;
        boolean checked = lv.isItemChecked(position);
        // Setting the transparent image on unchecked rows matters, because a recycled convertView
        // may still carry the icon from a row that was checked earlier.
        int icon = checked ? R.drawable.ic_subtitle : android.R.color.transparent;
        iconView.setImageResource(icon);

        return view;
    }
}
