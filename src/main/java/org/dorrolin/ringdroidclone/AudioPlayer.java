/*
 * Base class that the editor's players extend, with MediaPlayer-style abstract methods for
 * playback. Optional abilities come with defaults: clipping and saving throw IOException, speed
 * and volume report 1.0, and setSoundFile does nothing. A subclass overrides only what it
 * supports, so callers must be ready for those exceptions.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * What the editor's players share: a MediaPlayer-like interface over the platform player,
 * ExoPlayer, the Sonic and SoundTouch speed changers, and the background service.
 */
public abstract class AudioPlayer {

    /** Gives the player the decoded file; loadSoundFile and setSoundFile are one step. */
    public void loadSoundFile(SoundFile soundFile, String filename) {
        setSoundFile(soundFile, filename);
    }

    /**
     * Does nothing by default; a player that works from the decoded file overrides it.
     */
    public void setSoundFile(SoundFile soundFile, String filename) {
    }

    public abstract void setAudioStreamType(int streamType);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setDataSource(FileDescriptor fd, long offset, long length) throws IOException;

    public abstract void setDataSource(String filename) throws IOException;

    /** Plays only startMs to endMs of the file; setClipDataSource is the same step. */
    public void setDataSourceRange(String filename, long startMs, long endMs) throws IOException {
        setClipDataSource(filename, startMs, endMs);
    }

    public void setClipDataSource(String filename, long startMs, long endMs) throws IOException {
        // By default this throws, so a caller asking for a range must handle the IOException.
        throw new IOException("This player can't play a part of a file");
    }

    public void saveSegment(String filename, long startMs, long endMs) throws IOException {
        // Saving a segment always fails unless a subclass overrides it.
        throw new IOException("This player can't save");
    }

    public abstract void prepare() throws IOException;

    public abstract void setSpeed(float speed);

    /**
     * With the defaults, speed, minimum and maximum are all 1.0, so no speed range is offered.
     */
    public float getSpeed() {
        return 1.0f;
    }

    public float getMinSpeed() {
        return 1.0f;
    }

    public float getMaxSpeed() {
        return 1.0f;
    }

    public float getVolume() {
        // Volume defaults to full, 1.0.
        return 1.0f;
    }

    public abstract void start();

    public abstract boolean isPlaying();

    public abstract void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    public abstract void reset();

    public abstract void pause();

    public abstract void stop();

    public abstract void release();

    public abstract int getCurrentPosition();

    /**
     * The position is in milliseconds, the same unit getCurrentPosition returns.
     */
    public abstract void seekTo(int msec);
}
