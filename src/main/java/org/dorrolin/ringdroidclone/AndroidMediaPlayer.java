/*
 * Adapts the platform MediaPlayer to the AudioPlayer interface by forwarding each call to one
 * wrapped player, and adds playback speed control where the running platform offers it. The
 * constructor checks once, by reflection, whether speed can be set, and setSpeed, getMinSpeed and
 * getMaxSpeed all read that flag. After release the wrapped player is gone and the null checks
 * make most calls do nothing; isPlaying then reports false and getCurrentPosition reports 0.
 */
package org.dorrolin.ringdroidclone;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

public class AndroidMediaPlayer extends AudioPlayer
{
    public AndroidMediaPlayer() {
        mPlayer = new MediaPlayer();
        // Looking up getPlaybackParams by reflection lets the class load and run on platforms
        // without it; a lookup that throws leaves speed unsupported.
        try {
            Method method = MediaPlayer.class.getMethod("getPlaybackParams", new Class[0]);
            if(method != null) {
                speedSupported = true;
            } else {
                speedSupported = false;
            }
        } catch(Exception e) {
            speedSupported = false;
        }
    }

    @Override
    public void loadSoundFile(SoundFile soundFile, String filename)
    {
    }

    private MediaPlayer mPlayer;
    private boolean speedSupported = false;


    public void setAudioStreamType(int streamtype) {
        if(mPlayer != null) mPlayer.setAudioStreamType(streamtype);
    }

    public int getVideoWidth() {return mPlayer.getVideoWidth();}

    public int getVideoHeight() {return mPlayer.getVideoHeight();}

    public void setDisplay(SurfaceHolder sh) {
        if(mPlayer != null) mPlayer.setDisplay(sh);
    }

    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException {
        if(mPlayer != null) mPlayer.setDataSource(fd, offset, length);
    }

    public void setDataSource(String filename)
            throws IOException {
        if(mPlayer != null) mPlayer.setDataSource(filename);
    }

    @Override
    public void setDataSourceRange(String filename, long start, long end)
            throws IOException {
        // Ranged file sources always fail here with IOException; a byte range can go through
        // setDataSource with a file descriptor, offset and length.
        throw(new IOException());
    }

    public void prepare() throws IOException {
        if(mPlayer != null) mPlayer.prepare();
    }

    public void setSpeed(float speed) {
        if(speedSupported && mPlayer != null) {
            try {
                // PlaybackParams is reached only through reflection, so loading this class never
                // needs it directly. Its setSpeed returns the same params object, and that object
                // is what goes to setPlaybackParams. Any failure is printed and the speed stays as
                // it was.
                Object playbackParams = Class.forName("android.media.PlaybackParams").getConstructor().newInstance();
                Method method = Class.forName("android.media.PlaybackParams").getMethod("setSpeed", float.class);
                Method method2 = MediaPlayer.class.getMethod("setPlaybackParams", Class.forName("android.media.PlaybackParams"));
                method2.invoke(mPlayer, (Object)method.invoke(playbackParams, speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public float getMaxSpeed() {
        // With speed support the range is 0.5 to 2.0; without it both bounds are 1.0, so normal
        // speed is the only choice.
        return speedSupported ? 2.0f : 1.0f;
    }

    @Override
    public float getMinSpeed() {
        return speedSupported ? 0.5f : 1.0f;
    }

    public void start() {
        if(mPlayer != null) mPlayer.start();
    }


    public boolean isPlaying() {
        if(mPlayer != null) return mPlayer.isPlaying();
        return false;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
    }

    public void reset() {
        if(mPlayer != null) mPlayer.reset();
    }

    public void pause() {
        if(mPlayer != null) mPlayer.pause();
    }

    public void stop() {
        if(mPlayer != null) mPlayer.stop();
    }

    public void release() {
        if(mPlayer != null) mPlayer.release();
        // Clearing the field after release makes the null-guarded methods skip the freed player.
        mPlayer = null;
    }

    public int getCurrentPosition() {
        if(mPlayer != null) return mPlayer.getCurrentPosition();
        return 0;
    }

    public void seekTo(int pos) {
        if(mPlayer != null) mPlayer.seekTo(pos);
    }
};
