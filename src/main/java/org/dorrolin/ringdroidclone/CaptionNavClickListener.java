/*
 * Moves the caption list to the next caption and seeks playback to it. With a checked row it steps
 * one row down, and after the last row it wraps to the first. With no checked row it starts from
 * the caption key nearest after the start marker. The target row is focused, checked and scrolled
 * into view, and playback seeks to the middle of that caption.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class CaptionNavClickListener implements View.OnClickListener {
    final RingdroidEditActivity editActivity;
    final ListView listView;
    final Integer[] positionKeys;
    final org.jdaren.subtitlefile.Caption[] captions;

    CaptionNavClickListener(RingdroidEditActivity editActivity, ListView listView,
                                   Integer[] positionKeys, org.jdaren.subtitlefile.Caption[] captions) {
        this.editActivity = editActivity;
        this.listView = listView;
        this.positionKeys = positionKeys;
        this.captions = captions;
    }

    @Override
    public void onClick(View v) {
        Integer pos = null;
        int position = listView.getCheckedItemPosition();
        if(position == AdapterView.INVALID_POSITION) {
            int msec = editActivity.mWaveformView.pixelsToMillisecs(editActivity.mStartPos);
            // ceilingKey gives the first caption starting at least 100 ms after the marker. With
            // the marker at 5000 ms and captions at 4000, 5050 and 6000, the lookup of 5100
            // returns 6000, and its index is then advanced once more below. If the key is not
            // found in positionKeys, position stays invalid and the click does nothing.
            pos = editActivity.mSubtitle.captions.ceilingKey(msec + 100);
            if(pos == null) pos = editActivity.mSubtitle.captions.firstKey();
            for(int i = 0; i < positionKeys.length; i++) {
                if(pos == positionKeys[i]) {
                    position = i;
                    break;
                }
            }
        }
        if(position != AdapterView.INVALID_POSITION) {
            position++;
            if(position >= captions.length) position = 0;
            listView.requestFocus();
            listView.setItemChecked(position, true);
            listView.setSelection(position);

            org.jdaren.subtitlefile.Caption caption = (org.jdaren.subtitlefile.Caption) listView.getItemAtPosition(position);
            // The seek target is the caption's midpoint. A caption from 1000 to 3000 ms seeks to
            // 2000.
            int pos2 = caption.start.toMillis() + caption.end.toMillis();
            editActivity.seekToMillis(pos2 / 2);
        }
    }
}
