/*
 * Wraps one AudioPlayer at a time behind a bound service, so playback can outlive the screen that
 * started it. Clients bind, call setSoundFile to choose and load a player, then drive it through
 * the delegating methods. Every call except isPlaying and release goes straight to the current
 * player, so setSoundFile must come first and must be called again after release.
 */
package org.dorrolin.ringdroidclone;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays the editor's file in the background. The player is chosen by the settings when the
 * file is given: Sonic or SoundTouch for speed control, ExoPlayer or the platform player for
 * video, else the platform player.
 */
public class RingdroidPlayerService extends Service {
    private final LocalBinder binder = new LocalBinder(this);
    private AudioPlayer player;
    /**
     * Speed last set through setSpeed. getSpeed answers from here, not from the player, and
     * setSoundFile resets it to 1.
     */
    private float speed = 1.0f;
    String title;
    String artist;

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder instance.
        return binder;
    }

    AudioPlayer getPlayer() {
        return player;
    }

    public void setSoundFile(SoundFile soundFile, String filename) {
        // The old player is released before the field is replaced, so two players never hold
        // resources at once.
        if (player != null) player.release();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The checks run in order, so Sonic wins when both speed settings are on. The ExoPlayer
        // choice applies only to video names and defaults to on; anything else falls back to the
        // platform player.
        if (prefs.getBoolean("preference_use_playback_speed_sonic", false)) {
            player = new SonicAudioPlayer();
        } else if (prefs.getBoolean("preference_use_playback_speed_soundtouch", false)) {
            player = new SoundTouchPlayer();
        } else if (SoundFile.isVideoFile(filename)
                && prefs.getBoolean("preference_use_playback_video_exoplayer", true)) {
            player = new ExoSamplePlayer(this);
        } else {
            player = new AndroidMediaPlayer();
        }
        player.loadSoundFile(soundFile, filename);
        // A new player starts at normal speed, so the cached value is reset to match it.
        speed = 1.0f;
    }

    public void setMetadata(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        player.setDataSource(fd, offset, length);
    }

    public void setDataSource(String filename) throws IOException {
        player.setDataSource(filename);
    }

    public void saveSegment(String filename, long startMs, long endMs) throws IOException {
        player.saveSegment(filename, startMs, endMs);
    }

    public void prepare() throws IOException {
        player.prepare();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        player.setSpeed(speed);
    }

    public float getSpeed() {
        return speed;
    }

    public float getMinSpeed() {
        return player.getMinSpeed();
    }

    public float getMaxSpeed() {
        return player.getMaxSpeed();
    }

    public float getVolume() {
        return player.getVolume();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        // A second call does nothing more. Afterwards setSoundFile must run again before any
        // delegating method is used.
        if (player != null) player.release();
        player = null;
    }

    public boolean isPlaying() {
        // Answers false instead of failing when no player is loaded or it was released.
        return player != null && player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void onDestroy() {
        // Releases the player when the system tears the service down.
        release();
        super.onDestroy();
    }
}
