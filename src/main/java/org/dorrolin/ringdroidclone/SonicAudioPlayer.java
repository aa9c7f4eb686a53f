/*
 * Plays a SoundFile through the Sonic speed changer into a streaming AudioTrack, behind the
 * AudioPlayer interface. setSoundFile must run before the data-source calls, because it sets
 * soundFile, the track and frameSize, which they use. start launches a SonicPlaybackRunnable
 * thread that shares this object's fields; pause, stop, reset and release interrupt and join it.
 * The position is rebuilt from the track head using headOffset and positionBase, scaled by speed.
 */
package org.dorrolin.ringdroidclone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;
import org.vinuxproject.sonic.Sonic;

public class SonicAudioPlayer extends AudioPlayer {
    Sonic sonic;
    private int sampleRate;
    private int channelCount;
    private int mFormat;
    private int seekOffset = 0;
    AudioTrack audioTrack;
    long totalBytes; // available bytes to process
    /**
     * Bytes per frame, taken as the track's channel count times 2; it is 0 until the first track
     * is built.
     */
    int frameSize;
    int minBufferSize;
    Thread mThread;
    float mSpeed = 1.0f;

    /**
     * Source frames already counted toward the position; headOffset below is the head value they
     * were counted at.
     */
    float positionBase;
    int headOffset;

    SoundFile soundFile;
    SonicCompletionHandler mEventHandler;

    /**
     * seekTo sets and clears mPaused under this lock and wakes its waiters.
     */
    Object pauseLock = new Object();
    boolean mPaused = false;

    MediaPlayer.OnCompletionListener completionListener;


    @Override
    public void setSoundFile(SoundFile soundfile, String filename) {
        soundFile = soundfile;

        int sampleRate = soundfile.getSampleRate();
        int channelCount = soundfile.getChannels();

        sonic = new Sonic(sampleRate, channelCount);

        // Channel counts other than 1 and 6 fall back to stereo, so a 4-channel file gets a
        // 2-channel track.
        if (channelCount == 1) {
            mFormat = AudioFormat.CHANNEL_OUT_MONO;
        } else if (channelCount == 6) {
            mFormat = AudioFormat.CHANNEL_OUT_5POINT1;
        } else {
            mFormat = AudioFormat.CHANNEL_OUT_STEREO;
        }

        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, mFormat, AudioFormat.ENCODING_PCM_16BIT);
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;

        // Completion messages go to the caller's looper if it has one, otherwise to the main
        // looper; with neither, the handler is null.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new SonicCompletionHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new SonicCompletionHandler(this, looper);
        } else {
            mEventHandler = null;
            Log.d("SonicPlayer", "ooooops!!!");
        }

        reconfigureAudioTrack();
    }

    private void reconfigureAudioTrack() {
        // The previous track is stopped and released before a new one replaces it, so only one
        // native track is held.
        if(audioTrack!=null){
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        int minBuff = minBufferSize;
        int buffSize = minBuff*4;

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                sampleRate,
                mFormat,
                AudioFormat.ENCODING_PCM_16BIT,
                buffSize,
                AudioTrack.MODE_STREAM);

        Log.d("SonicPlayer", "mMinBufSize = " + minBuff);
        Log.d("SonicPlayer", "mChannelCount = " + channelCount + ", audiotrack channels = " + audioTrack.getChannelCount());
        // The frame size follows the track rather than the file, so byte counts match what is
        // played; stereo gives 4 bytes per frame.
        frameSize = audioTrack.getChannelCount() * 2; // 16-bit

    }

    @Override
    public void setAudioStreamType(int streamtype) {

    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setDataSource(String filename) {
        seekOffset = 0;
        soundFile.seekTo(0);
        // Resets to the whole file: totalBytes becomes every remaining frame times frameSize. The
        // filename is not read.
        totalBytes = soundFile.getRemainingFrames() * frameSize;
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor, long offset, long length) {
        int startFrame = soundFile.getFrameForOffset(offset);
        int endFrame = soundFile.getFrameForOffset(offset + length);

        Log.d("SonicPlayer", "startFrame = " + startFrame + ", endFrame = " + endFrame);
        setFrameRange(startFrame, endFrame);
    }

    @Override
    public void setDataSourceRange(String filename, long rangeStart, long rangeEnd) throws IOException {
        throw new IOException();

    }

    /**
     * Both ends are prepared before counting. With countFrames returning 200 and frameSize 4,
     * dataLen is 800 bytes.
     */
    public void setFrameRange(int start, int end) {
        soundFile.prepareFrame(start);
        soundFile.prepareFrame(end);

        long dataLen = soundFile.countFrames(start, end)*frameSize;

        seekOffset = soundFile.frameToPosition(start);
        soundFile.seekTo(seekOffset);
        totalBytes = soundFile.getRemainingFrames() * frameSize;
        Log.d("SonicPlayer", "mReadBytes = " + totalBytes + ", dataLen = " + dataLen);
        // A zero count leaves totalBytes covering everything after the start.
        if (dataLen > 0) {
            totalBytes = dataLen;
        }
    }

    @Override
    public synchronized void prepare() {

        if(sonic == null) {
            return;
        }

        // A new track starts its head at 0, so the position bases are reset along with it.
        reconfigureAudioTrack();
        headOffset = 0;
        positionBase = 0;
    }

    @Override
    public void setSpeed(float speed) {
        if(sonic == null) {
            return;
        }
        mSpeed = speed;
        sonic.setSpeed(speed);
    }

    @Override
    public float getMaxSpeed() {
        return 6;
    }

    @Override
    public float getMinSpeed() {
        return 0.5f;
    }

    @Override
    public synchronized void start() {
        if (sonic == null) {
            return;
        }

        // stop ends the running thread and resets the track and bases before the new thread is
        // made.
        if(isPlaying()) {
            stop();
        }
        mThread = new Thread(new SonicPlaybackRunnable(this));
        mThread.start();
    }


    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
        Log.d("SonicPlayer", "set oncompletionListener!!");

    }

    @Override
    public synchronized void reset() {

        if(audioTrack == null) {
            return;
        }
        audioTrack.stop();
        audioTrack.flush();

        if(sonic == null) {
            return;
        }
        sonic.flush();
        // If the join is interrupted, mThread stays set, but the bases below are still reset.
        if(mThread !=null ){
            mThread.interrupt();
            try {
                mThread.join();
                mThread = null;
            } catch (InterruptedException e) {
                Log.d("SonicPlayer", "fail to pause/join!!!");
            }
        }
        headOffset = 0;
        positionBase = 0;
    }

    @Override
    public synchronized void pause() {
        if(audioTrack == null) {
            return;
        }
        // Pausing keeps headOffset and positionBase, so the reported position stays where the head
        // stopped. The thread is ended, and a later start makes a new one.
        audioTrack.pause();
        if(mThread == null) {
            return;
        }
        mThread.interrupt();
        try {
            mThread.join();
            mThread = null;
        } catch (InterruptedException e) {
            Log.d("SonicPlayer", "fail to pause/join!!!");
        }
    }

    @Override
    public synchronized void stop() {

        if(audioTrack == null) {
            return;
        }
        audioTrack.stop();
        audioTrack.flush();
        headOffset = 0;
        positionBase = 0;

        if(sonic == null) {
            return;
        }
        sonic.flush();

        if(mThread == null) {
            return;
        }
        mThread.interrupt();
        try {
            mThread.join();
            mThread = null;
        } catch (InterruptedException e) {
            Log.d("SonicPlayer", "fail to join!!!");
        }
    }

    @Override
    public synchronized void release() {
        if(audioTrack == null) {
            return;
        }
        // AudioTrack.stop throws IllegalStateException on a track that was never initialized.
        if( audioTrack.getState() == AudioTrack.STATE_INITIALIZED ) {
            audioTrack.stop();
        }
        // The playback thread ends before the track and sonic it uses go.
        if(mThread != null) {
            mThread.interrupt();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Log.d("SonicPlayer", "fail to join!!!");
            }
            mThread = null;
        }
        audioTrack.release();
        audioTrack = null;
        sonic.close();
    }

    @Override
    public synchronized int getCurrentPosition() {
        if( audioTrack == null ) {
            return 0;
        }
        int pos = audioTrack.getPlaybackHeadPosition();
        // frames played since the last update, scaled by the playback speed
        float played = (pos - headOffset) * mSpeed;
        float npos = positionBase + played;

        // Frames become rounded milliseconds. With positionBase 44100, the head 22050 frames past
        // headOffset, speed 2.0 and a rate of 44100, the total is 88200 frames, or 2000 ms.
        return (int)(npos * (1000.0 / audioTrack.getSampleRate()) + 0.5);
    }

    @Override
    public synchronized void seekTo(int msec) {

        if(soundFile == null) {
            return;
        }

        boolean wasPlayed = isPlaying();

        // mPaused is held true around the flushes and the seek; clearing it with notifyAll then
        // wakes any waiter once the file stands at its new place.
        synchronized(pauseLock) {
            mPaused = true;
        }

        audioTrack.pause();
        audioTrack.flush();
        sonic.flush();
        // The target is relative to the range start held in seekOffset.
        soundFile.seekTo(seekOffset + msec);
        synchronized(pauseLock) {
            mPaused = false;
            pauseLock.notifyAll();
        }
        if( wasPlayed ) {
            audioTrack.play();
        }

        // update headOffset, positionBase
        double seconds = msec / 1000.0;
        // 1500 ms at 44100 Hz gives 66150 frames.
        int baseOffset = (int)(seconds * audioTrack.getSampleRate() + 0.5);
        // The flush set the head back, so positions count on from where it stands now.
        headOffset = audioTrack.getPlaybackHeadPosition();
        positionBase = baseOffset;
    }

    @Override
    public boolean isPlaying() {
        // A thread that has ended on its own counts as not playing, even though mThread is still
        // set.
        return (mThread != null && mThread.getState() != Thread.State.TERMINATED);
    }
}
