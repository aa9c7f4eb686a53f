package org.dorrolin.ringdroidclone;

import android.util.Log;
import android.widget.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Filters the selector's file list by name for DirectoryFileAdapter. Filtering reads mAllFiles on a
 * worker thread, and the result is written back into the adapter on the UI thread.
 */
class FileNameFilter extends Filter {

	final DirectoryFileAdapter adapter;

	FileNameFilter(DirectoryFileAdapter adapter) {
		super();
		this.adapter = adapter;
	}
	
	//Invoked in a worker thread to filter the data according to the constraint.
	@Override
	protected FilterResults performFiltering(CharSequence constraint) 
	{
		FilterResults filterResults = new FilterResults();
		//if constraint is null return the original names
		ArrayList<File> tempList = new ArrayList<File>();
		int length = adapter.activity.mAllFiles.size();

		// With a null constraint or an empty list, the result is mAllFiles itself rather than a
		// copy.
		if(constraint == null || length<=0) {
			filterResults.values = adapter.activity.mAllFiles;
			filterResults.count = adapter.activity.mAllFiles.size();
		}
		else {
			for (int i = 0; i < length; i++) {
				File file = adapter.activity.mAllFiles.get(i);
				// Only the file name is lowercased, so a constraint containing capitals never
				// matches.
				if (file.getName().toLowerCase().contains(constraint.toString()) ) {
					tempList.add(file);

					Log.d("ringdroid", "matched file = " + file.getName());
				}
			}
			
			//publishResults can only read the values and count of FilterResults
			filterResults.values = tempList;
			filterResults.count = tempList.size();
		}
		return filterResults;
	}
	
    //Invoked in the UI thread to publish the filtering results in the user interface.
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence contraint, FilterResults results) 
	{
		// A null result leaves the current rows untouched.
		if(results == null)
			return;
		
		// The adapter is cleared and refilled, so the filter result replaces the visible rows
		// completely.
		if(adapter.getCount()>0) {
			adapter.clear();
		}
		
		for(File val: (List<File>)results.values)
		{
			adapter.add(val);
		}		
		
		adapter.notifyDataSetChanged();
	}
}
