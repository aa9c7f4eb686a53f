/*
 * Toggles a word book entry's favourite flag when its star is tapped, updates the icon and reloads
 * the list.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

class FavorRowClickListener implements View.OnClickListener {
    final WordBookViewBinder owner;

    FavorRowClickListener(WordBookViewBinder that) {
        owner = that;
    }
    @Override
    public void onClick(View v) {
        // The star sits two levels below the list row, so its grandparent is the view whose list
        // position identifies the row; any change to the row layout breaks this lookup.
        ViewGroup parent = (ViewGroup) v.getParent().getParent();
        int pos = owner.owner.getListView().getPositionForView(parent);
        Cursor c = (Cursor) owner.owner.getListView().getItemAtPosition(pos);

        int index = c.getColumnIndexOrThrow("_id");
        int id = c.getInt(index);

        // toggleFavorite returns the new flag for the row's _id; a nonzero value selects the
        // filled star.
        int favor = owner.owner
                .wordDatabase.toggleFavorite(id);
        int favorResource = R.drawable.ic_menu_star_0;
        if (favor != 0)
            favorResource = R.drawable.ic_menu_star_1;
        ((ImageView)v).setImageResource(favorResource);
        owner.owner.mCursor.requery();
        owner.owner.mAdapter.notifyDataSetChanged();
    }
}
