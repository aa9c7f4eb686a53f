/*
 * Opens the select activity's context menu for the clicked view, reaching the activity through the
 * binder that created this listener.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;

class OpenContextMenuClickListener implements View.OnClickListener {
    final SelectRowViewBinder holder;
    OpenContextMenuClickListener(SelectRowViewBinder h) {
        this.holder = h;
    }

    public void onClick(View view) {
        holder.owner.openContextMenu(view);
    }
}
