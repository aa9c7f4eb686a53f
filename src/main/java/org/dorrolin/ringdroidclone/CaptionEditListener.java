/*
 * Runs when the caption dialog is confirmed and reads the dialog's checkboxes and text to decide
 * which edit to apply to the activity's captions. Removal and normal edits go through
 * mCaptionAdapter, after which the subtitle's caption list is copied back from the adapter. Every
 * applied change adds one to changeCount. The click then always stores the position, clears the
 * handler's queue and pauses playback.
 */
package org.dorrolin.ringdroidclone;

import android.content.DialogInterface;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;

import org.jdaren.subtitlefile.Caption;

/**
 * Applies the caption dialog's choice: clear all captions, remove this one, append to the
 * transcript, or update text and times.
 */
class CaptionEditListener implements DialogInterface.OnClickListener {
    final RingdroidEditActivity editActivity;
    final CheckBox clearBox;
    final CheckBox replaceBox;
    final Caption caption;
    final EditText contentBox;
    final CheckBox timeBox;
    /**
     * This is stored in the activity's captionPosition once the choice is applied.
     */
    final int position;
    /**
     * All of this handler's pending callbacks and messages are removed on every click.
     */
    final Handler handler;

    CaptionEditListener(RingdroidEditActivity ringdroidEditActivity, CheckBox clearBox, CheckBox replaceBox, Caption subtitle, EditText editText, CheckBox timeBox, int position, Handler handler) {
        this.editActivity = ringdroidEditActivity;
        this.clearBox = clearBox;
        this.replaceBox = replaceBox;
        this.caption = subtitle;
        this.contentBox = editText;
        this.timeBox = timeBox;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Checkbox order sets priority: clearing beats removal, and both beat any edit.
        if (this.clearBox.isChecked()) {
            this.editActivity.clearCaptions();
            this.editActivity.changeCount++;
        } else if (this.replaceBox.isChecked()) {
            this.editActivity.mCaptionAdapter.removeCaption(this.caption);
            // The removed caption may be the selected one, so the selection is cleared and the
            // waveform range collapsed to 0..0.
            if (this.editActivity.selectedCaption != null) {
                this.editActivity.mListView.clearChoices();
                this.editActivity.selectedCaption = null;
                this.editActivity.setCaptionSelected(false);
                this.editActivity.mWaveformView.setSelectionRange(0, 0);
                this.editActivity.updateDisplay();
            }
            this.editActivity.changeCount++;
            // The file's captions are replaced by the adapter's data so the two agree.
            this.editActivity.mSubtitle.captions = this.editActivity.mCaptionAdapter.getData();
        } else if (this.editActivity.mSubtitleType == 2) {
            // The edited text is appended to the first caption
            String content = this.contentBox.getText().toString();
            // A caption with null content always counts as changed.
            boolean updated = this.caption.content == null || !content.equals(this.caption.content);
            if (updated) {
                this.editActivity.changeCount++;
                // Caption 0 must exist; its text is compared with nothing, since the change test
                // above uses the dialog's caption.
                Caption subtitle = this.editActivity.mSubtitle.getCaption(0);
                // An empty first caption takes the text; otherwise they are joined with one space,
                // so "hello" and "world" give "hello world".
                if (subtitle.content == null || subtitle.content.equals("")) {
                    subtitle.content = content;
                } else {
                    subtitle.content = subtitle.content + " " + content;
                }
                // The joined text is pushed to the display along with the activity's
                // transcriptEditable flag.
                this.editActivity.updateCaption(subtitle, this.editActivity.transcriptEditable);
            }
        } else {
            String content = this.contentBox.getText().toString();
            // Same change test as for transcripts: a null old text always counts as changed, even
            // when the new text is empty.
            boolean updated = this.caption.content == null || !content.equals(this.caption.content);
            if (this.timeBox.isChecked()) {
                // The adapter is keyed by start millis, so a moved start removes the old key
                // before the caption is re-added.
                int key = this.caption.start.getMillis();
                // The new times come from the waveform's start and end markers, converted from
                // pixels to milliseconds.
                int start = this.editActivity.mWaveformView.pixelsToMillisecs(this.editActivity.mStartPos);
                int end = this.editActivity.mWaveformView.pixelsToMillisecs(this.editActivity.mEndPos);
                // An unchanged start keeps its key, so nothing is removed before the caption is
                // added again.
                if (key != start) {
                    this.editActivity.mCaptionAdapter.removeKey(Integer.valueOf(key));
                }
                // The caption's own time objects are changed in place, so any other holder of this
                // caption sees the new times.
                this.caption.start.setMillis(start);
                this.caption.end.setMillis(end);
                // Retiming always counts as a change, even when the text is unchanged.
                updated = true;
            }
            if (updated) {
                // The text is written only when something changed; an unchanged, untimed caption
                // is left alone.
                this.caption.content = content;
                this.editActivity.mCaptionAdapter.addCaption(this.caption);
                this.editActivity.changeCount++;
                // The subtitle's captions are copied back from the adapter so both hold the new
                // times and text.
                this.editActivity.mSubtitle.captions = this.editActivity.mCaptionAdapter.getData();
            }
        }
        // Every branch ends the same way: store the position, drop queued callbacks, then pause.
        this.editActivity.captionPosition = this.position;
        this.handler.removeCallbacksAndMessages(null);
        this.editActivity.handlePause(true);
    }
}
