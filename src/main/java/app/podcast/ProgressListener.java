package app.podcast;

/**
 * Told how far a feed has been read, as a fraction; false stops the reading.
 */
public interface ProgressListener {
    boolean onProgress(double fractionComplete);
}
