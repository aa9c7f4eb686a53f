/*
 * Toggles a recent file's favourite flag when its star icon is tapped, swaps the icon to match,
 * and reloads the list.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

class FavorClickListener implements View.OnClickListener {
    final RecentFilesViewBinder owner;

    FavorClickListener(RecentFilesViewBinder that) {
        owner = that;
    }

    @Override
    public void onClick(View v) {
        // The row is found from the tapped view's list position, and its _id column is the key for
        // the database toggle.
        int pos = owner.activity.getListView().getPositionForView(v);
        Cursor c = (Cursor) owner.activity.getListView().getItemAtPosition(pos);

        int index = c.getColumnIndexOrThrow("_id");
        int id = c.getInt(index);

        // toggleFavor returns the new flag; a nonzero value shows the filled star.
        int favor = owner.activity.filesDb.toggleFavor(id);
        int favorResource = R.drawable.ic_menu_star_0;
        if (favor != 0)
            favorResource = R.drawable.ic_menu_star_1;
        ((ImageView)v).setImageResource(favorResource);

        // Requerying reloads the cursor, so rows that are bound again show the stored flag instead
        // of stale data.
        owner.activity.mCursor.requery();
        owner.activity.mAdapter.notifyDataSetChanged();
    }
}
