/*
 * Builds each caption row from the default ArrayAdapter view. It replaces the row text with the
 * caption's start and end times and tints a star icon with a color chosen by the caption's
 * content.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.jdaren.subtitlefile.Caption;

class CaptionListAdapter extends ArrayAdapter {

    final RingdroidEditActivity activity;

    CaptionListAdapter(RingdroidEditActivity activity, Context context, int resource, int textViewResourceId,
                       Caption[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The superclass inflates or reuses the row, and then only the named text and icon
        // children are overwritten.
        View v = super.getView(position, convertView, parent);
        TextView tv = (TextView) v.findViewById(R.id.row_name);
        ImageView iv = (ImageView) v.findViewById(R.id.row_icon);

        Caption caption = (Caption) getItem(position);
        int start = caption.start.toMillis();
        int end = caption.end.toMillis();
        String name = Utils.formatTime(start);
        name += " --> ";
        name += Utils.formatTime(end);

        int icon = R.drawable.star;

        tv.setText(name);
        iv.setImageResource(icon);
        // The caption content must be an integer from 0 to 5 that indexes colorlist; for example,
        // "2" gives #00ffff. Any other content throws NumberFormatException or
        // ArrayIndexOutOfBoundsException.
        int cid = Integer.parseInt(caption.content);
        String[] colorlist = new String[] {"#000000", "#00ccff", "#00ffff", "#99ff00", "#ffff00", "#ffbb33"};
        int color = Color.parseColor(colorlist[cid]);

        // SRC_ATOP keeps the star's shape and paints it in the chosen color.
        iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return v;
    }
}
