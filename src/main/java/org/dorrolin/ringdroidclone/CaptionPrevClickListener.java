/*
 * On click, moves the caption list's check to the previous caption and seeks the edit activity to
 * the middle of that caption. If no row is checked, the current caption is found from the waveform
 * start position. That position is converted to milliseconds, and the caption key at or below 100
 * ms earlier is taken, or the last key if there is none. The index of that key in markerPositions
 * becomes the checked row. If no marker matches, the click does nothing.
 */
package org.dorrolin.ringdroidclone;

import android.view.View;
import android.widget.ListView;

class CaptionPrevClickListener implements View.OnClickListener {
    final RingdroidEditActivity activity;
    final ListView captionList;
    final org.jdaren.subtitlefile.Caption[] captions;
    final Integer[] markerPositions;

    CaptionPrevClickListener(RingdroidEditActivity activity, ListView captionList, Integer[] markerPositions, org.jdaren.subtitlefile.Caption[] captions) {
        this.activity = activity;
        this.captionList = captionList;
        this.markerPositions = markerPositions;
        this.captions = captions;
    }

    @Override
    public void onClick(View v) {
        int position = this.captionList.getCheckedItemPosition();
        if (position == -1) {
            int msec = activity.mWaveformView.pixelsToMillisecs(activity.mStartPos);
            Integer pos = activity.mSubtitle.captions.floorKey(msec - 100);
            if (pos == null) {
                pos = activity.mSubtitle.captions.lastKey();
            }
            for (int i = 0; i < markerPositions.length; i++) {
                if (pos == markerPositions[i]) {
                    position = i;
                    break;
                }
            }
        }
        if (position != -1) {
            // Stepping back from the first row wraps to the end: position 0 becomes -1, then
            // captions.length - 1.
            position--;
            if (position < 0) {
                position = captions.length - 1;
            }
            this.captionList.requestFocus();
            this.captionList.setItemChecked(position, true);
            this.captionList.setSelection(position);
            org.jdaren.subtitlefile.Caption caption = (org.jdaren.subtitlefile.Caption) this.captionList.getItemAtPosition(position);
            // Seeks to the caption's midpoint, so a caption from 1000 to 3000 ms seeks to 2000 ms.
            int pos = caption.start.toMillis() + caption.end.toMillis();
            activity.seekToMillis(pos / 2);
        }
    }

}
