/*
 * Reacts to scroll state changes of the activity's list. It turns the scrollbar on and, once an
 * earlier state change has set the scrolled flag, turns fast scrolling on as well.
 */
package org.dorrolin.ringdroidclone;

import android.widget.AbsListView;

class EditScrollListener implements AbsListView.OnScrollListener {
    final RingdroidEditActivity owner;
    EditScrollListener(RingdroidEditActivity o) {
        this.owner = o;
    }
     @Override
     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    		owner.mListView.setVerticalScrollBarEnabled(true);
    		owner.scrolled = true;
    	}
    	else {
    		// The first non-idle change only sets the flag, so fast scrolling starts from the next
    		// scroll unless an idle state set the flag before.
    		if( owner.scrolled ) {
    			owner.mListView.setFastScrollEnabled(true);
    			owner.mListView.setVerticalScrollBarEnabled(true);
    		}

    		owner.scrolled = true;
    	}
	}
}
