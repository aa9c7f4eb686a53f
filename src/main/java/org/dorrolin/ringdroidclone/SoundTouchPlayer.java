/*
 * Plays decoded audio from a SoundFile through a streaming AudioTrack, with a SoundTouch instance
 * holding the speed, while the feeding itself runs on a separate thread built from
 * PlaybackRunnable. loadSoundFile must run first: it creates the SoundTouch instance, picks the
 * channel layout and buffer size, and sets up the completion handler and the track, and until then
 * the guarded methods just return. The package-private fields hold the state shared with that
 * thread and handler, and the synchronized methods take turns changing the track, the thread and
 * the position. Position comes from the track's playback head, scaled by speed and offset from the
 * last seek.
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

import net.surina.soundtouchandroid.SoundTouch;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

public class SoundTouchPlayer extends AudioPlayer
{

    SoundTouch soundTouch;
    MediaPlayer.OnCompletionListener completionListener;
    AudioTrack audioTrack;
    SoundFile soundFile;
    Thread mThread;
    /**
     * The track's head position in frames, taken at the last seek; getCurrentPosition counts
     * elapsed frames from here.
     */
    int seekBaseMs;
    /**
     * The source frame position that the last seek went to.
     */
    float sampleOffset;
    private int sampleRate;
    private int channelCount;
    private int mFormat;
    int bytesPerFrame;
    int minBufferSize;
    private int startOffset = 0;
    long readBytes;
    float mSpeed = 1.0f;
    /**
     * The monitor for mPaused; seekTo raises mPaused during its flush and wakes any waiters when
     * it clears it.
     */
    Object pauseLock = new Object();
    boolean mPaused = false;

    public SoundTouchPlayer() {
    }

    @Override
    public void loadSoundFile(SoundFile soundFile, String filename)
    {
        this.soundFile = soundFile;
        int sampleRate = this.soundFile.getSampleRate();
        int numChannels = this.soundFile.getChannels();

        soundTouch = new SoundTouch(numChannels, sampleRate, 2, 1.0f, 0.0f);

        // Six channels map to 5.1 and one to mono; every other count, two included, becomes
        // stereo.
        switch(numChannels) {
            case 1:
                mFormat = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 6:
                mFormat = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            default:
            case 2:
                mFormat = AudioFormat.CHANNEL_OUT_STEREO;
                break;
        }
        // The minimum is asked for 16-bit PCM, the same encoding the track is built with.
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, mFormat, AudioFormat.ENCODING_PCM_16BIT);

        this.sampleRate = sampleRate;
        this.channelCount = numChannels;

        Looper mLooper;
        // The completion handler uses the calling thread's looper when there is one, and the main
        // looper otherwise.
        if ((mLooper = Looper.myLooper()) != null) {
            mEventHandler = new SoundTouchCompletionHandler(this, mLooper);
        } else if ((mLooper = Looper.getMainLooper()) != null) {
            mEventHandler = new SoundTouchCompletionHandler(this, mLooper);
        } else {
            Log.d("SoundTouchPlayer", "ooooops!!!");
            mEventHandler = null;
        }
        recreateAudioTrack();
    }

    private void recreateAudioTrack() {
        if(audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        // The track buffer is four times the platform minimum.
        int PLAYER_BUFFER_SIZE = minBufferSize * 4;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, mFormat, AudioFormat
                .ENCODING_PCM_16BIT, PLAYER_BUFFER_SIZE,
                AudioTrack.MODE_STREAM);
        Log.d("SoundTouchPlayer", "mMinBufSize = " + minBufferSize);
        Log.d("SoundTouchPlayer", "mChannelCount = " + channelCount + ", audiotrack channels = " + audioTrack.getChannelCount());
        // Two bytes per 16-bit sample times the track's own channel count, e.g. 4 for stereo; for
        // a count that was mapped to stereo this follows the track, not channelCount.
        bytesPerFrame = audioTrack.getChannelCount() * 2;
    }

    SoundTouchCompletionHandler mEventHandler;

    public void setAudioStreamType(int streamtype) {
    }
    public int getVideoWidth() {return 0;}
    public int getVideoHeight() {return 0;}
    public void setDisplay(SurfaceHolder sh) {

    }

    public void setDataSource(String filename)
    {
        // The file name is not used: playback goes back to the start of the sound file and covers
        // its full frame count.
        startOffset = 0;
        this.soundFile.seekTo(0);
        readBytes = this.soundFile.getFrameCount() * bytesPerFrame; // mono => x2 stereo => x4
    }

    public void setDataSource(FileDescriptor fd, long offset, long length)
    {
        // The descriptor itself is not read; only offset and offset + length become frame indices
        // for setFrameRange.
        int start = this.soundFile.getFrameForOffset(offset);
        int end = this.soundFile.getFrameForOffset(offset + length);
        Log.d("SoundTouchPlayer", "startFrame = " + start + ", endFrame = " + end);
        this.setFrameRange(start, end);
    }

    @Override
    public void setDataSourceRange(String filename, long start, long end)
        throws IOException
    {
        throw(new IOException());
    }

    /**
     * readBytes starts as the size of the whole file and is replaced by the range size only when
     * that is positive, so an empty range keeps the whole-file count. startOffset becomes the
     * start of the range and is the base that seekTo adds its milliseconds to.
     */
    public void setFrameRange(int startFrame, int endFrame) {
        this.soundFile.prepareFrame(startFrame);
        this.soundFile.prepareFrame(endFrame);
        long dataLen = this.soundFile.countFrames(startFrame, endFrame) * bytesPerFrame; // mono => x2 stereo => x4
        this.startOffset = this.soundFile.frameToPosition(startFrame);
        this.soundFile.seekTo(startOffset);
        this.readBytes = this.soundFile.getFrameCount() * bytesPerFrame; // mono => x2 stereo => x4
        Log.d("SoundTouchPlayer", "mReadBytes = " + readBytes + ", dataLen = " + dataLen);
        if(dataLen > 0) {
            this.readBytes = dataLen;
        }
    }

    /**
     * Replaces any old track with a new one and sets both position bases to zero; nothing happens
     * before loadSoundFile.
     */
    public synchronized void prepare() {
        if(soundTouch == null) return;
        recreateAudioTrack();

        seekBaseMs = 0;
        sampleOffset = 0;
    }

    public void setSpeed(float speed) {
        if(soundTouch == null) return;
        // mSpeed also scales elapsed frames in getCurrentPosition; the value is not clamped to the
        // 0.5 to 2.0 bounds here.
        mSpeed = speed;
        soundTouch.i(speed);
    }

    @Override
    public float getMaxSpeed() {
        return 2.0f;
    }

    @Override
    public float getMinSpeed() {
        return 0.5f;
    }

    public synchronized void start() {
        if(soundTouch == null) return;
        // A live thread is stopped first, which flushes the track and zeroes the position bases
        // before a new feeding thread starts.
        if(isPlaying()) {
            stop();
        }
        mThread = new Thread(new PlaybackRunnable(this));
        mThread.start();
    }

    public boolean isPlaying() {
        // Copying the field keeps the null check and getState on the same thread object if another
        // thread clears the field in between.
        Thread mThread = this.mThread;
        return mThread != null && mThread.getState() != Thread.State.TERMINATED;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        Log.d("SoundTouchPlayer", "set oncompletionListener!!");
    }

    /**
     * Like stop, but the position bases are zeroed only after the thread has ended; a join that is
     * interrupted leaves mThread set.
     */
    public synchronized void reset() {
        if(audioTrack == null) return;
        audioTrack.stop();
        audioTrack.flush();
        if (soundTouch == null) return;
        soundTouch.flush();
        if(mThread != null) {
            mThread.interrupt();
            try {
                mThread.join();
                mThread = null;
            } catch(InterruptedException e) {
                Log.d("SoundTouchPlayer", "fail to pause/join!!!");
            }
        }
        seekBaseMs = 0;
        sampleOffset = 0.0f;
    }

    /**
     * Pauses the track without flushing it and ends the feeding thread, leaving the position bases
     * as they are so getCurrentPosition keeps its value; start then runs a new thread.
     */
    public synchronized void pause() {
        if(audioTrack == null) return;
        audioTrack.pause();
        if(mThread == null) return;
        mThread.interrupt();
        try {
            mThread.join();
            mThread = null;
        } catch(InterruptedException e) {
            Log.d("SoundTouchPlayer", "fail to pause/join!!!");
        }
    }

    public synchronized void stop() {
        if(audioTrack == null) return;
        audioTrack.stop();
        audioTrack.flush();
        seekBaseMs = 0;
        sampleOffset = 0.0f;
        if (soundTouch == null) return;
        soundTouch.flush();
        if(mThread == null) return;
        mThread.interrupt();
        try {
            mThread.join();
            mThread = null;
        } catch(InterruptedException e) {
            Log.d("SoundTouchPlayer", "fail to join!!!");
        }
    }

    public synchronized void release() {
        if(audioTrack == null) return;
        // AudioTrack.stop() throws IllegalStateException on an uninitialized track. The playback
        // thread ends before the track it uses goes.
        if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
            audioTrack.stop();
        if(mThread != null) {
            mThread.interrupt();
            try {
                mThread.join();
            } catch(InterruptedException e) {
                Log.d("SoundTouchPlayer", "fail to join!!!");
            }
            // mThread is cleared here even when the join is interrupted, and the track is released
            // after that.
            mThread = null;
        }
        audioTrack.release();
        audioTrack = null;
    }

    public int getCurrentPosition() {
        synchronized (this) {
            if (audioTrack == null) return 0;
            int head = audioTrack.getPlaybackHeadPosition();
            // Example at 44100 Hz: a seek to 2000 ms sets sampleOffset to 88200. After the head
            // moves 22050 frames at speed 2.0, npos is 88200 + 44100 = 132300, and 132300 × 1000 /
            // 44100 gives 3000 ms.
            float npos = (head - seekBaseMs) * mSpeed + sampleOffset;
            double sampleStep = 1000.0d / audioTrack.getSampleRate();
            return (int)(npos * sampleStep + 0.5);
        }
    }

    public void seekTo(int msec) {
        synchronized (this) {
            if (soundFile == null) return;

            boolean wasPlaying = isPlaying();
            // mPaused is raised under pauseLock while the flush runs, then cleared with notifyAll,
            // which wakes any thread waiting on pauseLock.
            synchronized(pauseLock) {
                mPaused = true;
            }
            audioTrack.pause();
            // Pausing and flushing drop audio already queued in the track and in SoundTouch, so
            // nothing from before the seek plays after it.
            audioTrack.flush();
            soundTouch.flush();
            // The target is counted from the range start set by setFrameRange or setDataSource.
            soundFile.seekTo(startOffset + msec);
            synchronized(pauseLock) {
                mPaused = false;
                pauseLock.notifyAll();
            }
            // The track starts again only if a feeding thread was alive when the seek began.
            if(wasPlaying) audioTrack.play();

            double ms = msec / 1000.0d;
            // Milliseconds to frames, rounded: 1500 ms at 48000 Hz gives 72000.
            int npos = (int)(ms * audioTrack.getSampleRate() + 0.5);

            // The flush set the head back, so positions count on from where it stands now.
            seekBaseMs = audioTrack.getPlaybackHeadPosition();
            sampleOffset = npos;
        }
    }
}
