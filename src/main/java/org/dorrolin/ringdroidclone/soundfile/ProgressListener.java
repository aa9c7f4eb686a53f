package org.dorrolin.ringdroidclone.soundfile;

/**
 * Told how far a scan of a sound file has come, as a fraction from 0 to 1. Returning false stops
 * the scan; the frames found so far are kept.
 */
public interface ProgressListener {
    boolean reportProgress(double fractionComplete);
}
