package org.dorrolin.ringdroidclone;

class FilterTextRunnable implements Runnable {
    final DictionaryActivity.JsBridge bridge;

    FilterTextRunnable(DictionaryActivity.JsBridge b) {
        this.bridge = b;
    }

    /**
     * Copies the query into the filter box, puts the caret at its end, and drops focus.
     */
    public void run() {
        bridge.owner.mFilter.setText(bridge.owner.mQuery);
        bridge.owner.mFilter.setSelection(bridge.owner.mQuery.length());
        bridge.owner.mFilter.clearFocus();
    }
}
