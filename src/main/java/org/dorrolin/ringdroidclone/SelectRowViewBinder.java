/*
 * Binds cursor columns to the views of each file-browser row, handling five view ids itself.
 * Folder rows, marked by a zero id, get folder icons, a space or size label beside the title, and
 * hidden duration and progress views. File rows show a bookmark percentage bar and a formatted
 * duration. The options button appears only when its column is nonzero, and then opens the
 * activity's context menu.
 */
package org.dorrolin.ringdroidclone;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;

// 行の各ビューにカーソルの値を結びつける

class SelectRowViewBinder implements SimpleCursorAdapter.ViewBinder {
    final RingdroidSelectActivity owner;

    SelectRowViewBinder(RingdroidSelectActivity o) {
        this.owner = o;
    }

    /**
     * Returning true tells SimpleCursorAdapter the view is fully bound; returning false leaves the
     * column to the adapter's default binding.
     */
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (view.getId() == R.id.row_options_button) {
            // bind menu button
            int bId = cursor.getInt(columnIndex);
            ImageView bImg = (ImageView) view;
            view.getParent().getParent();

            // Visibility is set in both branches, so a reused row view never keeps the previous
            // row's state.
            if (bId == 0) {
                bImg.setVisibility(ImageView.GONE);
            } else {
                bImg.setVisibility(ImageView.VISIBLE);
                bImg.setOnClickListener(new OpenContextMenuClickListener(this));
            }
            return true;
        }

        else if (view.getId() == R.id.row_title) {
            // get Title/upFolder and Id
            int mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String newValue = cursor.getString(columnIndex);

            // find View with size
            ViewGroup row = (ViewGroup)view.getParent();
            // The size label is a sibling of the title in the same parent, so it is found through
            // the parent and filled here.
            TextView sizeView = (TextView)row.findViewById(R.id.row_size);
            // Non-folder rows clear and hide the size label and show the title as it is.
            if (mId != 0) {
                sizeView.setText("");
                sizeView.setVisibility(View.GONE);
                ((TextView)view).setText(newValue);
                return true;
            }

            // 「..」じゃない場合はそのフォルダのサイズを計算する
            sizeView.setVisibility(View.VISIBLE);
            String sText = "";
            // The '..' up entry gets an empty size label; any other folder falls into one of the
            // four cases below.
            if (!newValue.equals("..")) {
                String fPath = owner.getFileFullPath(cursor);
                File fFile = new File(fPath);
                // Both storage folders are renamed to fixed labels and show usable space, a slash,
                // then total space, each formatted by Utils.formatFileSize.
                if ((owner.mExternalStorageDir != null)&&(fFile.equals(owner.mExternalStorageDir))) {
                    newValue = owner.getResources().getText(R.string.folder_external_storage).toString();
                    long fSize = fFile.getUsableSpace();
                    sText = Utils.formatFileSize(fSize) + " / " + Utils.formatFileSize(fFile.getTotalSpace()) ;
                } else if (fFile.equals(Environment.getExternalStorageDirectory())) {
                    newValue = owner.getResources().getText(R.string.folder_internal_storage).toString();
                    long fSize = fFile.getUsableSpace();
                    sText = Utils.formatFileSize(fSize) + " / " + Utils.formatFileSize(fFile.getTotalSpace());
                } else if ((fFile.getParentFile().equals(owner.mRoot))&&(fFile.getName().indexOf("emulated")<0)) {
                    long fSize = fFile.getUsableSpace();
                    sText = Utils.formatFileSize(fSize) + " / " + Utils.formatFileSize(fFile.getTotalSpace()) ;

                } else {
                    // Any other folder shows the size text computed by the activity.
                    sText = owner.getDirectorySize(fFile);
                }
                sizeView.setText(sText);
            } else {
                sizeView.setText(sText);
            }
            ((TextView)view).setText(newValue);
            return true;
        }

        else if (view.getId() == R.id.row_icon) {
            // bind icon
            int itemId = cursor.getInt(columnIndex);

            if (itemId == 0) {// it's a folder
                int rId = R.drawable.ic_file_media_folder; //this is the Default
                String newValue2 = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String fPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                File fFile = new File(fPath);

                // The default folder icon gives way to the up icon for '..', and to the card icon
                // for the same storage cases that show space figures in the title.
                if (newValue2.equals("..")) {
                    rId = R.drawable.ic_file_up_folder;
                } else if (fFile.equals(Environment.getExternalStorageDirectory())) {
                    rId = R.drawable.ic_file_microsd;
                } else if ((owner.mExternalStorageDir != null)&&(owner.mExternalStorageDir.equals(fFile))) {
                    rId = R.drawable.ic_file_microsd;
                } else if ((fFile.getParentFile().equals(owner.mRoot))&&(fFile.getName().indexOf("emulated")<0)) {
                    rId = R.drawable.ic_file_microsd;
                }
                ((ImageView)view).setImageResource(rId);
                ((ImageView)view).clearColorFilter();
                return true;
            } else {
                owner.setIconForRow((ImageView)view, cursor);
                return true;
            }
        }

        else if (view.getId() == R.id.row_bookmark) {
            // bind bookmark ProgressBar
            long bId = cursor.getLong(columnIndex);
            int mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            // Folders hide the bar; files show the bound value as a percentage of duration, e.g.
            // 30000 against 120000 gives 25, and a duration of zero or less shows 0.
            if (mId == 0) {
                view.setVisibility(ProgressBar.GONE);
            } else {
                view.setVisibility(ProgressBar.VISIBLE);
                long fDuration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                if (fDuration <= 0) {
                    ((ProgressBar)view).setProgress(0);
                } else {
                    ((ProgressBar)view).setProgress((int)(100.0*bId/fDuration));
                }
            }
            return true;

        }

        else if (view.getId() == R.id.row_duration) {
            // bind duration
            TextView durView = (TextView)view;
            int mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            if (mId == 0) {
                durView.setText("");
                durView.setVisibility(View.GONE);
                return true;
            }

            durView.setVisibility(View.VISIBLE);
            long fDuration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
            // The duration is treated as milliseconds, cut to whole seconds and printed as m:ss,
            // or h:mm:ss from an hour up: 3725000 gives 3725 s and 62 min, so '1:02:05', while
            // 65000 gives '1:05'.
            if(fDuration != 0) {
                int seconds = (int) (fDuration/1000.0);
                int minutes = seconds/60;
                StringBuilder hms = new StringBuilder();
                if (minutes>=60) {
                    int hours = minutes/60;
                    minutes = minutes%60;
                    hms.append(hours).append(":");
                    if (minutes<10) hms.append("0");
                }
                hms.append(minutes).append(":");
                if (seconds%60<10) hms.append("0");
                hms.append(seconds%60);
                durView.setText(hms.toString());
            } else {
                // Only a duration of exactly zero shows this placeholder.
                durView.setText("-:--");
            }
            return true;
        }

        return false;
    }
}
