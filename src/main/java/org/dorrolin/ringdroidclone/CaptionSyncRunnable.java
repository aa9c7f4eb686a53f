/*
 * Follows playback the same way as the scrolling variant: it keeps the current caption, the next
 * caption and the play start offset between ticks, and searches forward incrementally until
 * playback stops or the offset changes. Each newly current caption goes to activity.showCaption
 * instead of moving the waveform and the list. All state is reset to -1 while nothing plays. The
 * runnable reposts itself on activity.mHandler only when auto-scroll is off or speed is above 1.
 */
package org.dorrolin.ringdroidclone;

class CaptionSyncRunnable implements Runnable {

    final RingdroidEditActivity activity;
    private Integer prev = -1; // pos in ms, start of caption
    private Integer captionIndex = -1; // pos in ms, start of caption
    private Integer nextCaptionIndex = -1; // pos in ms, start of next caption
    private Integer offset = -1;

    CaptionSyncRunnable(RingdroidEditActivity that) {
        activity = that;
    }

    @Override
    public void run() {

        if (activity.mPlayer == null || !activity.mPlayer.isPlaying()) {
            prev = captionIndex = offset = nextCaptionIndex = -1;

        } else {

            // Adding mPlayStartOffset turns the player's position into a position in the whole
            // file, e.g. 3000 ms played from a 60000 ms offset gives 63000.
            int currentPos = activity.mPlayer.getCurrentPosition() + activity.mPlayStartOffset;
            // The incremental search is used only while a caption is known and the offset hasn't
            // changed since that caption was found.
            if (captionIndex != -1 && offset == activity.mPlayStartOffset) {
                org.jdaren.subtitlefile.Caption c = activity.mSubtitle.getCaption(captionIndex);
                if (c != null) {

                    if (currentPos >= captionIndex) {

                        // current caption has ended: look up the next one
                        if (currentPos >= c.end.getMilliseconds()) {
                            prev = captionIndex;
                            nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                                    200);
                            c = activity.mSubtitle.getCaption(nextCaptionIndex);

                            // if the next caption has already ended too,
                            // then we missed one: search again from scratch
                            if (c != null && currentPos >= c.end.getMilliseconds()) {
                                prev = -1;
                                captionIndex = -1;
                                nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                                        200);
                            }
                            // Stores the offset so the next tick stays on the incremental path.
                            offset = activity.mPlayStartOffset;
                        }

                    } else {
                        // must have rewound below something we have previously not displayed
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
                prev = -1;
                nextCaptionIndex = activity.mSubtitle.findCaptionStart(currentPos, captionIndex,
                        200);
                offset = activity.mPlayStartOffset;
            }
            // showCaption runs once per caption change; a caption that stays current isn't shown
            // again.
            if (nextCaptionIndex != -1 && captionIndex != nextCaptionIndex) {
                org.jdaren.subtitlefile.Caption c = activity.mSubtitle.getCaption(nextCaptionIndex);
                if (c != null) {
                    activity.showCaption(c);
                }
                captionIndex = nextCaptionIndex;
            }
        }

        // The delay is 200 ms above normal speed and 400 ms otherwise.
        if (!activity.mAutoScroll || activity.mPlaybackSpeed > 1) {
            int delay = 200;
            if (activity.mPlaybackSpeed <= 1) {
                delay = 400;
            }
            activity.mHandler.postDelayed(this, delay);
        }
    }
}
