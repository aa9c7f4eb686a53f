/*
 * Copies the activity's current query, reached through the bridge, into the filter field, moves
 * the cursor past its last character and drops focus.
 */
package org.dorrolin.ringdroidclone;

class FilterTextRunnable implements Runnable {
    final JsBridge bridge;

    FilterTextRunnable(JsBridge b) {
        this.bridge = b;
    }

    public void run() {
        bridge.activity.mFilter.setText(bridge.activity.mQuery);
        bridge.activity.mFilter.setSelection(bridge.activity.mQuery.length());
        bridge.activity.mFilter.clearFocus();
    }
}
