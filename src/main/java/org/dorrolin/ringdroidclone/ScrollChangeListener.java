/*
 * Callback through which a view reports its new scroll offsets.
 */
package org.dorrolin.ringdroidclone;

public interface ScrollChangeListener {
    /**
     * Implementers receive the view's new left and top each time it scrolls.
     */
    public void onScrollChanged(int left, int top);
};
