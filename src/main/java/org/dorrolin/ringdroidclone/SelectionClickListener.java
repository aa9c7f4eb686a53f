/*
 * Tapping the already selected item while a player exists and is not playing starts playback
 * through the play button. Any other tap selects the item and records its view as the selected
 * one.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.AdapterView;

/**
 * A simple OnItemClickListener.
 */
class SelectionClickListener implements AdapterView.OnItemClickListener {
    final RingdroidEditActivity activity;

    SelectionClickListener(RingdroidEditActivity ac) {
        activity = ac;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if ((activity.mSelectedView != null &&
                activity.mSelectedView == view) &&
                activity.mPlayer != null &&
                activity.mIsPlaying == false) {
            activity.mPlayButton.performClick();
        } else {
            activity.selectListItem(parent, view, position);
            activity.mSelectedView = view;
        }
    }
}
