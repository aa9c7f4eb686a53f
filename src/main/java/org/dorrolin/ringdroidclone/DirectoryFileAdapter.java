/*
 * Builds each row of the file selector. A directory gets a parent-folder, storage, media-folder or
 * plain folder icon, while a file gets a media, subtitle, playlist or ffmpeg icon. Media icons are
 * tinted with the file's subtitle colour. The size field shows free and total space for storage
 * folders, a description for other folders, or the file's length, and files that fail an active
 * name filter are dimmed.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;
import java.util.List;

/**
 * Row adapter for the file selector, choosing a label, icon, tint and size text for each entry.
 */
class DirectoryFileAdapter extends ArrayAdapter {

	final RingdroidSelectActivity activity;

	DirectoryFileAdapter(RingdroidSelectActivity activity, Context context, int resource, int textViewResourceId,
			List objects) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Items must be File or null; anything else fails this cast.
		final File file = (File) getItem(position);
		// Only the storage branches below replace this value.
		final String NONE = "";

		// A null item still gets a row, inflated only when there is no view to reuse.
		if (file == null) {
			if (convertView == null) {
        		LayoutInflater inflater = activity.getLayoutInflater();
        		// The row is inflated against the parent without being attached, so the list still
        		// adds it itself.
        		convertView = inflater.inflate(R.layout.dir_files_row, parent, false);
			}
			return convertView;
		}
		
		// The superclass fills row_name from the item's text; that text is replaced with the
		// chosen name further down.
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(R.id.row_name);
		ImageView iv = (ImageView) v.findViewById(R.id.row_icon);
		TextView size = (TextView) v.findViewById(R.id.row_size);

		String sizestr = NONE;
		String name = file.getName();
		// Fallback icon for files that match none of the checks below.
		int icon = 2130837600;

		//check if the name is ".." which is used to indicate parent directory
		if( position==0 && file.isDirectory() && !(activity.mPath.equals(activity.mRoot)) ) {
			name = "..";
			icon = R.drawable.ic_file_up_folder; 
		//check if the name is folder, or a file
		} else if (file.isDirectory()) { 
			icon = R.drawable.ic_file_folder;

			// The primary storage folder gets a fixed label and an "available / total" size
			// string.
			if (file.equals(Environment.getExternalStorageDirectory())) {
					icon = R.drawable.ic_file_microsd;
					name = activity.getResources().getText(R.string.folder_internal_storage).toString();
					
					long availsize = file.getUsableSpace();
					sizestr = Utils.formatFileSize(availsize) + " / " + Utils.formatFileSize( file.getTotalSpace());					
			}
			else if(null != activity.mExternalStorageDir && file.equals(activity.mExternalStorageDir) ) {
				icon = R.drawable.ic_file_microsd;
				name = activity.getResources().getText(R.string.folder_external_storage).toString();

				long availsize = file.getUsableSpace();
				sizestr = Utils.formatFileSize(availsize) + " / " + Utils.formatFileSize( file.getTotalSpace());					
			}
			else if (file.getParentFile().equals(activity.mRoot) && file.getName().indexOf("emulated") < 0 ) {
				icon = R.drawable.ic_file_microsd;
				long availsize = file.getUsableSpace();
				sizestr = Utils.formatFileSize(availsize) + " / " + Utils.formatFileSize( file.getTotalSpace());					
			}
			else if (activity.mMediaFolders != null && activity.mMediaFolders.contains(file)) {
				icon = R.drawable.ic_file_media_folder;
			}
		} 
		else if (SoundFile.isMediaFile(name)) {
			if(SoundFile.isVideoFile(name)) {
				icon = R.drawable.type_movie;
			}
			else {			
				icon = R.drawable.type_music;
			}
		} 
		else if (activity.isSubtitleFile(name)) {
			icon = R.drawable.type_subtitle;
		} 
		else if (Utils.isPlaylistFile(name)) {
			icon = R.drawable.type_playlist;
		} 
		else if (activity.isFfmpegFile(name)) {
			icon = R.drawable.type_ffmpeg;
		} 
		
		tv.setText(name);
		iv.setImageResource(icon);
		// Views are recycled, so every row either sets or clears the tint. A subtitle colour of 0
		// means no tint.
		if( icon==R.drawable.type_movie || icon== R.drawable.type_music ) {
			int color = Utils.getSubtitleColor( file );
			if( color != 0 ) {
				iv.setColorFilter( color, PorterDuff.Mode.SRC_ATOP);
			}
			else {
				iv.clearColorFilter();
			}
		}
		else {
			iv.clearColorFilter();
		}
		
		// Identity comparison: sizestr is still NONE unless a storage size string was built above.
		if( sizestr != NONE ) {
			size.setText( sizestr );
		} 
		else if (name.equals("..") ) {
			size.setText("");
		}
		else if (file.isDirectory() ) {
			// Ordinary folders show the activity's description of their contents instead of a
			// size.
			String filenumber = activity.describeFolder(file);
			size.setText(filenumber);
		}
		else {
			size.setText(Utils.formatFileSize(file.length()));
		}

		//file name filter
		if( activity.mNameFilterEnabled && !file.isDirectory() && !activity.matchesNameFilter(file.getName()) ) {
			tv.setTextColor(Color.argb(200, 255,255,255));
		}
		else {
			tv.setTextColor(Color.argb(255, 255,255,255));
		}


		return v;
	}
	
	@Override
    public Filter getFilter() {
		// Each call returns a new filter bound to this adapter.
		Filter myFilter = new FileNameFilter(this);
        return myFilter;
    }	
}
