/*
 * Jumps the caption list without animation so that the selected row sits 20 pixels above the
 * list's vertical middle; the scroll runnable posts it for distant moves.
 */
package org.dorrolin.ringdroidclone;

class ScrollToSelectionRunnable implements Runnable {

    final CaptionScrollRunnable owner;

    ScrollToSelectionRunnable(CaptionScrollRunnable that) {
        owner = that;
    }

    @Override
    public void run() {

        int delta = owner.activity.mListView.getHeight() / 2;
        owner.activity.mListView
                .setSelectionFromTop(owner.activity.mSelectedPosition, delta - 20);

    }
}
