/*
 * Cycles a word book entry's priority when its priority view is tapped, recolours that view and
 * reloads the list.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

class PriorClickListener implements View.OnClickListener {
    final WordBookViewBinder owner;

    PriorClickListener(WordBookViewBinder that) {
        owner = that;
    }

    @Override
    public void onClick(View v) {
        // The tapped view is three levels below the list row; that ancestor gives the row
        // position, and the row gives the cursor's _id.
        ViewGroup row = (ViewGroup) v.getParent().getParent().getParent();
        int pos = owner.owner.getListView().getPositionForView(row);
        Cursor c = (Cursor) owner.owner.getListView().getItemAtPosition(pos);

        int index = c.getColumnIndexOrThrow("_id");
        int id = c.getInt(index);

        // cyclePriority returns the new priority, and setPriorityColor uses it to colour the view.
        int priority = owner.owner.wordDatabase.cyclePriority(id);
        owner.owner.setPriorityColor(v, priority);
        owner.owner.mCursor.requery();
        owner.owner.mAdapter.notifyDataSetChanged();
    }
};
