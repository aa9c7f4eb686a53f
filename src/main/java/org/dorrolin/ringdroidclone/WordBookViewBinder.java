/*
 * Binds word-book cursor columns to row views for a SimpleCursorAdapter. Six view ids are handled
 * here, and any other view returns false so that the adapter applies its default binding. Every
 * icon listener receives this binder and reaches the WordBookActivity through owner. Expand state
 * lives in the owner's pendingWords map, shared with ExpandClickListener, so a reused row view
 * shows the state recorded for its key.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class WordBookViewBinder implements SimpleCursorAdapter.ViewBinder {
    WordBookViewBinder(WordBookActivity activity) {
        this.owner = activity;

        // The drawable is loaded once and serves only as the template for the per-row copies made
        // in the row_word branch.
        this.wordBackground = owner.getResources().getDrawable(R.drawable.bg_wordfreq);
    }

    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if(view.getId() == R.id.row_prior) {
            // Looking up a column by name throws IllegalArgumentException when the cursor lacks
            // that column.
            int priority = cursor.getInt(cursor.getColumnIndexOrThrow("priority"));
            ImageView image = (ImageView)view;
            int resid = R.drawable.ic_menu_label;

            image.setImageResource(resid);
            owner.setPriorityColor(view, priority);

            image.setOnClickListener(new PriorClickListener(this));

            return true;
        }else if(view.getId() == R.id.row_favor) {
            int favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
            ImageView image = (ImageView) view;
            int resid = R.drawable.ic_menu_star_0;

            // Any nonzero favorite value shows the filled star.
            if (favorite != 0) {
                resid = R.drawable.ic_menu_star_1;
            }

            image.setImageResource(resid);

            image.setOnClickListener(new FavorRowClickListener(this));

            return true;
        }else if(view.getId() == R.id.row_expand) {
            // The integer in the bound column is the pendingWords key, and the same value is
            // handed to ExpandClickListener.
            int id = cursor.getInt(columnIndex);
            String example = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            ImageView image = (ImageView)view;
            // This climbs exactly three parent levels from the icon to the row container, so the
            // row layout must keep that nesting; row_word relies on it as well.
            ViewGroup row = (ViewGroup) view.getParent().getParent().getParent();
            ViewGroup info = (ViewGroup)row.findViewById(R.id.info);

            boolean expanded = false;

            if(owner.pendingWords.containsKey(id)) {
                expanded = (Boolean) owner.pendingWords.get(id);
            }

            // Visibility and icon are set on every bind, so a reused view never keeps another
            // row's expanded state; a missing key counts as collapsed.
            if(expanded){
                info.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.ic_collapse);
            }else{
                info.setVisibility(View.GONE);
                image.setImageResource(R.drawable.ic_expand);
            }

            // Rows with example text get a tinted, nearly opaque icon, while rows without it are
            // drawn at half alpha.
            if((example != null) && (example.equals("") == false)) {
                int color = Color.parseColor("#00ccff");
                image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                image.setAlpha(225);
            }else{
                image.clearColorFilter();
                image.setAlpha(128);
            }

            image.setOnClickListener(new ExpandClickListener(this, example, row, id));

            return true;
        }else if(view.getId() == R.id.row_examples) {
            TextView textview = (TextView)view;
            String example = cursor.getString(columnIndex);

            if((example!= null) && (example.equals("") == false)) {
                // Each line becomes a bullet item, so "a\nb" shows as "• a" and "• b" on separate
                // lines. Null or empty text clears the view.
                String[] example_array = example.split("\n");
                String str = "\u2022 " + example_array[0];

                for(int i = 1; i < example_array.length; i++) {
                    str += "\n\u2022 " + example_array[i];
                }

                textview.setText(str);

                return true;
            }
            textview.setText("");

            return true;
        }else if(view.getId() == R.id.row_def) {
            TextView textview = (TextView)view;
            String def = cursor.getString(columnIndex);

            textview.setText(def);

            return true;
        }else if(view.getId() == R.id.row_word) {
            TextView textview = (TextView)view;
            String word = cursor.getString(columnIndex);

            textview.setText(word);

            ViewGroup vg = (ViewGroup)view.getParent().getParent().getParent();
            // Each row gets its own copy, so that its tint is not shared with the other rows.
            Drawable bgd = wordBackground == null ? null : wordBackground.getConstantState().newDrawable().mutate();

            if(bgd != null) {
                Integer freq = 0;

                // With a loader, levels 1 to 5 pick a tint from vals by index, and any other level
                // removes the row background. Without a loader, the untinted copy is used.
                if(owner.wordFrequencyLoader != null) {
                    freq = owner.wordFrequencyLoader.getFrequencyLevel(word);

                    if(freq > 0 && freq <= 5) {
                        String[] vals = {"#000000", "#a033b5e5", "#ff0099cc", "#ff99cc00", "#ffff8800", "#ffffbb33"};
                        int bgcolor = Color.parseColor(vals[freq]);

                        bgd.setColorFilter(bgcolor, PorterDuff.Mode.SRC_ATOP);
                    }else{
                        bgd = null;
                    }
                }else{
                    bgd.clearColorFilter();
                }

                // setBackground exists only from JELLY_BEAN onward, so older versions use
                // setBackgroundDrawable.
                if(owner.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN){
                    vg.setBackground(bgd);
                }else{
                    vg.setBackgroundDrawable(bgd);
                }
            }

            // The speaker icon is found in the same row container and bound to speak this row's
            // word.
            ImageView imageview = vg.findViewById(R.id.row_speaker);

            imageview.setOnClickListener(new SpeakClickListener(this, word));

            return true;
        }

        return false;
    }

    final WordBookActivity owner;
    private Drawable wordBackground;
}
