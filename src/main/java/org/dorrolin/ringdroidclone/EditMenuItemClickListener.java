/*
 * Handles picks in the edit activity's subtitle menu list: the first two rows clear or reset the
 * selection, and any other row sets the primary or secondary subtitle, then redraws the list and
 * the subtitle view when a choice changed.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.HashMap;

class EditMenuItemClickListener implements AdapterView.OnItemClickListener {
	final RingdroidEditActivity outer;
	final AlertDialog dialog;

	EditMenuItemClickListener( RingdroidEditActivity context, AlertDialog dialog2 ) {
		outer = context;
		dialog = dialog2;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
	    if ( position == 0 ) {
	    	outer.selectNone();
	    	dialog.dismiss();
	    } else if ( position == 1 ) {
	    	outer.selectDefault();
	    	dialog.dismiss();
	    } else {
		    @SuppressWarnings("unchecked")
			HashMap<String,Object> obj = (HashMap<String,Object>)parent.getItemAtPosition( position );
		    // List rows are offset by the two fixed rows, so an entry whose index is 5 selects
		    // subtitle 3.
		    int pos = ((Integer)obj.get( "index" )) -2;

			int oldFirstSelected = outer.mSubtitleIndex;
			int oldSecondSelected = outer.mSecondSubtitleIndex;

			// Clicking the current primary changes nothing; picking the secondary promotes it to
			// primary, view mode 2 replaces the primary, and otherwise the pick fills an empty
			// primary or becomes the secondary.
			if ( pos != outer.mSubtitleIndex ) {
				if ( pos == outer.mSecondSubtitleIndex ) {
					outer.mSecondSubtitleIndex = -1;
					outer.mSubtitleIndex = pos;
				} else if ( outer.mViewMode == 2 ) {
					outer.mSubtitleIndex = pos;
				} else if ( outer.mSubtitleIndex == -1 ) {
					outer.mSubtitleIndex = pos;
				} else {
					outer.mSecondSubtitleIndex = pos;
				}
			}

			// Redraw the list to show the new selection
		    SimpleAdapter adpter = (SimpleAdapter)parent.getAdapter();
		    adpter.notifyDataSetChanged();

			// The primary's subtitle object is reloaded only when the primary actually changed; a
			// changed secondary just rebuilds the view.
			if ( oldFirstSelected != outer.mSubtitleIndex && pos == outer.mSubtitleIndex ) {
				outer.mSubtitle = outer.mSubtitles[outer.mSubtitleIndex];
				outer.setupSubtitleView( outer.mViewMode, true );
				outer.setViewMode( outer.mViewMode );
			} else if ( oldSecondSelected != outer.mSecondSubtitleIndex ) {
				outer.setupSubtitleView( outer.mViewMode, true );
				outer.setViewMode( outer.mViewMode );
			}

		    // Show the language of the clicked item
		    String lang = (String)obj.get( "lang" );
		    Toast.makeText( outer, "lang = " + lang, Toast.LENGTH_SHORT ).show();
		}
	}

}
