package org.dorrolin.ringdroidclone;

public interface ProgressListener2 {
    /**
     * Implementers receive the new start and end each time the selection changes.
     */
    public void onSelectionChanged(int start, int end);
};
