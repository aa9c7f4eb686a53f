/*
 * Click listener for a playlist row's image that opens a popup menu with move up, move down and
 * delete for the row at index. PlaylistItemMenuListener handles the choice and reads this
 * listener's fields to apply it.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;

class PlaylistItemClickListener implements View.OnClickListener {
    final PlaylistAdapter outer;
    final ImageView imageView;
    final ListView listView;
    final int index;
    final File file;
    PlaylistItemClickListener(PlaylistAdapter outer, ImageView imageView, int index, File file, ListView listView) {
        this.outer = outer;
        this.imageView = imageView;
        this.index = index;
        this.file = file;
        this.listView = listView;
    }
    public void onClick(View v) {
        // PopupMenu is not available on older platforms
        try {
            // On a platform without PopupMenu, this lookup throws and the click is ignored.
            Class.forName( "android.widget.PopupMenu" );
        } catch (Exception e) {
            return;
        }
        PopupMenu popup = new PopupMenu(outer.activity, imageView);
        // Item ids 6, 7 and 5 are the codes PlaylistItemMenuListener switches on. Move up is left
        // out for the first row, move down for the last row, and delete for the row equal to
        // mFileIndex.
        if (index > 0) popup.getMenu().add(0, 6, 0, R.string.menu_playlist_up);
        if (index < outer.activity.playlistAdapter.getCount()-1) popup.getMenu().add(0, 7, 0, R.string.menu_playlist_down);
        if (index != outer.activity.mFileIndex) popup.getMenu().add(0, 5, 0, R.string.menu_playlist_delete);
        popup.setOnMenuItemClickListener(new PlaylistItemMenuListener(this));
        popup.show();
    }    
}
