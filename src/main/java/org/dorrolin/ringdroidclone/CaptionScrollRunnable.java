/*
 * Polls the activity's media player on a timer to find the caption that is current, then moves the
 * waveform view to it and scrolls the caption list so that its row is checked and near the middle.
 * The fields captionIndex, nextCaptionIndex and offset persist between runs, so each tick can
 * search forward from the last caption instead of from the beginning. Playback stopping clears all
 * of them to -1, and a change of the play start offset forces a fresh search. The runnable reposts
 * itself on activity.mHandler only while auto-scroll is off or speed is above 1; otherwise it
 * stops scheduling itself after this tick.
 */
package org.dorrolin.ringdroidclone;

import android.os.Build;
import android.view.View;

class CaptionScrollRunnable implements Runnable {

    /**
     * Activity whose player, subtitle, waveform and list fields are read and written on every
     * tick.
     */
    final RingdroidEditActivity activity;
    private Integer prev = -1; // pos in ms, start of caption
    private Integer captionIndex = -1; // pos in ms, start of caption
    private Integer nextCaptionIndex = -1; // pos in ms, start of next caption
    /**
     * Value of activity.mPlayStartOffset when the search state was last set; a mismatch forces a
     * search from scratch.
     */
    private Integer offset = -1;

    CaptionScrollRunnable(RingdroidEditActivity that) {
        activity = that;
    }

    @Override
    public void run() {

        // With nothing playing, all tracking state is cleared so the next playing tick starts a
        // fresh search.
        if (activity.mPlayer == null || !activity.mPlayer.isPlaying()) {
            prev = captionIndex = offset = nextCaptionIndex = -1;

        } else {

            // The player position counts from where playback began, so mPlayStartOffset is added
            // to place it on the whole file's timeline.
            int currentPos = activity.mPlayer.getCurrentPosition() + activity.mPlayStartOffset;
            // The incremental path is used only when a caption is already known under the same
            // start offset; in every other case the else branch searches from scratch.
            if (captionIndex != -1 && offset == activity.mPlayStartOffset) {
                org.jdaren.subtitlefile.Caption c = activity.mSubtitle.getCaption(captionIndex);
                if (c != null) {

                    // A position before the current caption's start means playback moved
                    // backwards, which the else branch handles.
                    if (currentPos >= captionIndex) {

                        // current caption has ended: look up the next one
                        if (currentPos >= c.end.getMilliseconds()) {
                            prev = captionIndex;
                            // The forward search starts from the caption that just ended.
                            nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                                    200);
                            c = activity.mSubtitle.getCaption(nextCaptionIndex);

                            // if the next caption has already ended too,
                            // then we missed one: search again from scratch
                            if (c != null && currentPos >= c.end.getMilliseconds()) {
                                // With captionIndex cleared to -1, the next findCaptionStart call
                                // searches with no starting caption.
                                prev = -1;
                                captionIndex = -1;
                                nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                                        200);
                            }
                            // Records which offset the new state belongs to, so the next tick can
                            // take the incremental path.
                            offset = activity.mPlayStartOffset;
                        }

                    } else {
                        // Playback rewound before the current caption, so that caption is dropped
                        // and the search runs again with no starting caption.
                        prev = captionIndex = -1;
                        nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                                200);
                        offset = activity.mPlayStartOffset;
                    }
                }

            } else {
                // the start offset has changed: restart from scratch
                if (offset != activity.mPlayStartOffset)
                    captionIndex = -1;
                // When the offset is unchanged but captionIndex is already -1 (the first tick, or
                // nothing found before), the search still runs from scratch.
                prev = -1;
                nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                        200);
                offset = activity.mPlayStartOffset;
            }
            // Acts only when the search found a caption different from the one already handled, so
            // a caption that stays current causes no redraw or scroll.
            if (nextCaptionIndex != -1 && captionIndex != nextCaptionIndex) {
                org.jdaren.subtitlefile.Caption c = activity.mSubtitle.getCaption(nextCaptionIndex);
                if (c != null) {
                    // With auto-scroll off the waveform always jumps; with it on, the jump is
                    // skipped when the view already starts at the caption, e.g. a caption at 12500
                    // ms becomes 12.5 s, is converted to pixels and compared with getStart().
                    boolean jump = true;
                    if (activity.mAutoScroll) {
                        int nextPos = activity.mWaveformView
                                .secondsToPixels(0.001 * c.start.getMilliseconds());
                        int currentPos1 = activity.mWaveformView.getStart();
                        jump = nextPos != currentPos1;
                    }
                    if (jump) {
                        activity.mWaveformView.setCaption(c);
                        activity.updateDisplay();
                    }
                }

                // Sync listview
                activity.mListView.setFastScrollEnabled(false);
                // Fast scroll, the scrollbar and mUserScrolling are all cleared before the list is
                // moved by code.
                activity.mListView.setVerticalScrollBarEnabled(false);
                activity.mUserScrolling = false;

                // Look up the index of this item in the caption list
                int curpos = activity.mCaptionAdapter
                        .indexOfKey(nextCaptionIndex);
                // indexOfKey gives -1 when no row holds this caption, and in that case the list is
                // left where it is.
                if (curpos != -1) {
                    // Remember the first visible position before this
                    int first = activity.mListView.getFirstVisiblePosition();
                    activity.mSelectedPosition = curpos;
                    activity.mListView.requestFocus();
                    activity.mListView.setItemChecked(activity.mSelectedPosition, true);

                    // Scroll only if the selection moved by more than one row
                    int del = first - activity.mSelectedPosition;
                    // This is the absolute row distance, e.g. first visible row 3 and selection 9
                    // give del 6.
                    del = del > 0 ? del : -del;
                    if (del > 1) {
                        int h1 = activity.mListView.getHeight();
                        // To specify how much scrolling to do we need to know
                        // the
                        // height of one item. Get list-item from list
                        View v = activity.mListView.getChildAt(activity.mSelectedPosition - first);
                        // 40 px is the fallback row height when the row can't be measured.
                        int h2 = 40;
                        if (v != null)
                            h2 = v.getHeight();
                        else {
                            // The target row is off screen, so a view is built from the adapter
                            // and measured with no constraints to learn its height.
                            v = activity.mListView.getAdapter().getView(
                                    activity.mSelectedPosition, v, activity.mListView);
                            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            h2 = v.getMeasuredHeight();
                            if (h2 == 0)
                                h2 = 40;
                        }

                        // Top offset that centres the row: half the list height minus half a row,
                        // clamped to 0; e.g. a height of 800 and a row of 60 give 400 - 30 = 370.
                        int delta = h1 / 2;
                        if (delta > h2 / 2)
                            delta -= h2 / 2;
                        else
                            delta = 0;

                        // Rows more than five away get a direct jump through
                        // ScrollToSelectionRunnable; nearer rows animate.
                        if (del > 5) {
                            // large number of items to scroll, do direct jump in
                            // ui-thread
                            activity.mListView.post(new ScrollToSelectionRunnable(this));

                        } else {
                            // Moves that reach this branch have a del of 2 to 5, so the duration
                            // stays at 500 ms.
                            int duration = 500;
                            if (del > 10)
                                duration = 100;
                            else if (del > 5)
                                duration = 300;

                            // smoothScrollToPositionFromTop with a top offset exists only from
                            // Honeycomb; older versions just scroll the row into view without
                            // centring it.
                            if (activity.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                                activity.mListView.smoothScrollToPositionFromTop(
                                        activity.mSelectedPosition, delta, duration);
                            } else {
                                activity.mListView.smoothScrollToPosition(activity.mSelectedPosition);
                            }
                        }
                    }
                }

                // Remembers the caption just handled, so the next tick searches forward from it
                // and doesn't repeat this update.
                captionIndex = nextCaptionIndex;
            }
        }

        // Reschedules after 200 ms above normal speed and after 400 ms at or below it; with
        // auto-scroll on and speed at most 1, the loop ends here.
        if (!activity.mAutoScroll || activity.mPlaybackSpeed > 1) {
            int delay = 200;
            if (activity.mPlaybackSpeed <= 1) {
                delay = 400;
            }
            activity.mHandler.postDelayed(this, delay);
        }
    }

}
