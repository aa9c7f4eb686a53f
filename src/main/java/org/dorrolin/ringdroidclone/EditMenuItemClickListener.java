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
	    // The first two rows are fixed commands (select none, select default); they close the
	    // menu, while option rows leave it open.
	    if ( position == 0 ) {
	    	outer.selectNone();
	    	dialog.dismiss();
	    } else if ( position == 1 ) {
	    	outer.selectDefault();
	    	dialog.dismiss();
	    } else {
		    @SuppressWarnings("unchecked")
			HashMap<String,Object> obj = (HashMap<String,Object>)parent.getItemAtPosition( position );
		    // Option rows carry an "index" two higher than the option position, so index 5 selects
		    // option 3.
		    int pos = ((Integer)obj.get( "index" )) -2;

			int oldFirstSelected = outer.firstSelected;
			int oldSecondSelected = outer.secondSelected;

			// Clicking the current first selection changes nothing.
			if ( pos != outer.firstSelected ) {
				// Clicking the second selection promotes it to first and clears the second.
				if ( pos == outer.secondSelected ) {
					outer.secondSelected = -1;
					outer.firstSelected = pos;
				} else if ( outer.selectionMode == 2 ) {
					outer.firstSelected = pos;
				} else if ( outer.firstSelected == -1 ) {
					outer.firstSelected = pos;
				} else {
					outer.secondSelected = pos;
				}
			}

			// Redraw the list to show the new selection
		    SimpleAdapter adpter = (SimpleAdapter)parent.getAdapter();
		    adpter.notifyDataSetChanged();

			// The first selection takes priority; the second is only reapplied when the first did
			// not change.
			if ( oldFirstSelected != outer.firstSelected && pos == outer.firstSelected ) {
				outer.selectedLanguage = outer.languageOptions[outer.firstSelected];
				outer.refreshSelection( outer.selectionMode, true );
				outer.applyMode( outer.selectionMode );
			} else if ( oldSecondSelected != outer.secondSelected ) {
				outer.refreshSelection( outer.selectionMode, true );
				outer.applyMode( outer.selectionMode );
			}

		    // Show the language of the clicked item
		    String lang = (String)obj.get( "lang" );
		    Toast.makeText( outer, "lang = " + lang, Toast.LENGTH_SHORT ).show();
		}
	}

}
