/*
 * Adapts a SimpleExoPlayer to the AudioPlayer interface, so the editor can drive ExoPlayer with
 * MediaPlayer-style calls. Playback follows a fixed order: setDataSource or setClipDataSource
 * stores a MediaSource in mSource, prepare() hands it to the player, and start()/pause() only
 * toggle playWhenReady. Variable speed is decided once in the constructor by probing for the
 * platform PlaybackParams API, and is later applied through reflection. Attaching or removing a
 * display surface also switches the video renderer on or off through the shared track selector.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Method;

public class ExoSamplePlayer extends AudioPlayer {
    SimpleExoPlayer mPlayer = null;
    private Context mContext;
    private DefaultTrackSelector trackSelector;
    private MediaSource mSource;
    /**
     * Set once in the constructor; it decides both whether setSpeed acts and which speed range is
     * reported.
     */
    private boolean speedSupported = false;
    /**
     * Mirrors whether the last setDisplay call passed a non-null holder.
     */
    boolean hasDisplay = true;
    /**
     * Only stored here; this class does not invoke it itself.
     */
    MediaPlayer.OnCompletionListener completionListener;

    public ExoSamplePlayer(Context context) {
        super();
        // getMethod throws when MediaPlayer has no getPlaybackParams, so the catch is what marks
        // speed as unsupported on such platforms.
        try {
            Class[] param_cls = {};
            Method func = MediaPlayer.class.getMethod("getPlaybackParams", param_cls);
            if (func != null) speedSupported = true;
            else speedSupported = false;
        } catch (Exception e) {
            speedSupported = false;
        }

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // Kept in a field because setVideoTrackStatus later reads its mapped track info and
        // disables renderers through it.
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl();
        // Create a player instance.
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        mContext = context;

        mPlayer.setVideoListener(new ExoVideoListener(this));
        mPlayer.addListener(new ExoEventListener(this));
    }
    @Override
    public void loadSoundFile(SoundFile soundfile, String filename) {
    }
    @Override
    public void setAudioStreamType(int streamtype) {
        if (mPlayer != null) mPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public int getVideoWidth() {
        Log.v("RingdroidExoPlayer","getVideoWidth()...");
        // Returns -1 while no video format is known, for example before preparing or for
        // audio-only files.
        Format format = mPlayer.getVideoFormat();
        if (format != null) {
            Log.v("RingdroidExoPlayer", "XXX format.width = " + format.width);
            Log.v("RingdroidExoPlayer", "XXX format.height = " + format.height);
            return format.width;
        }
        return -1;
    }
    @Override
    public int getVideoHeight() {
        Log.v("RingdroidExoPlayer","getVideoHeight()...");
        Format format = mPlayer.getVideoFormat();
        if (format != null) {
            Log.v("RingdroidExoPlayer", "XXX format.width = " + format.width);
            Log.v("RingdroidExoPlayer", "XXX format.height = " + format.height);
            return format.height;
        }
        return -1;
    }
    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mPlayer != null) mPlayer.setVideoSurfaceHolder(sh);
        // A null holder disables the video renderer (status true), so audio keeps playing without
        // rendering video; a non-null holder enables it again.
        hasDisplay = (sh == null) ? false : true;
        setVideoTrackStatus(!hasDisplay);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException {
        // File-descriptor sources are not supported; callers have to use one of the path-based
        // overloads.
        throw new IOException();
    }
    @Override
    public void setDataSource(String path)  {
        mSource = createMediaSource(path);
    }
    @Override
    public void setClipDataSource(String path, long startMsec, long endMsec)  {
        mSource = createMediaSource(path);

        Log.d("RingdroidExoPlayer", "XXX setDataSource() startMs = " + startMsec + ", endMs = " + endMsec);

        // ClippingMediaSource takes microseconds, so the millisecond bounds are scaled by 1000: a
        // clip of 1500 to 4000 ms becomes 1,500,000 to 4,000,000 µs.
        mSource = new ClippingMediaSource(mSource, startMsec*1000L, endMsec*1000L);

    }

    /**
     * Builds a local-file Uri and an extractor-based source that detects the container format from
     * the file's content.
     */
    private MediaSource createMediaSource(String path) {
        Uri uri  = Uri.fromFile(new File(path));
        DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, "ringdroidexoplayer"), BANDWIDTH_METER);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        return new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
    }

    @Override
    public synchronized void prepare() {
        //By default, playback will not start as soon as it is ready and start() needs to be called.
        if (mPlayer != null) mPlayer.prepare(mSource);
    }

    @Override
    public void setSpeed(float speed) {
        if (speedSupported && mPlayer != null) {
            try {
                // Builds a PlaybackParams, sets its speed, and passes what setSpeed returns to
                // setPlaybackParams, all looked up by name. Any reflection failure is printed and
                // swallowed, so the speed stays as it was.
                Object param = Class.forName("android.media.PlaybackParams").getConstructor().newInstance();
                Method call = Class.forName("android.media.PlaybackParams").getMethod("setSpeed", Float.TYPE);
                Class[] param_cls = {Class.forName("android.media.PlaybackParams")};
                Method func = SimpleExoPlayer.class.getMethod("setPlaybackParams", param_cls);
                func.invoke(mPlayer, call.invoke(param, speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public float getMaxSpeed() {
        // Callers clamping to this range get 0.5 to 2.0 when speed is supported, and a fixed 1.0
        // otherwise.
        if (speedSupported) return 2.0f;
        else return 1.0f;
    }
    @Override
    public float getMinSpeed() {
        if (speedSupported) return 0.5f;
        else return 1.0f;
    }


    @Override
    public synchronized void start() {
        // Start playback when the prepare finishes.
        if (mPlayer != null) mPlayer.setPlayWhenReady(true);
    }
    @Override
    public boolean isPlaying() {
        // Reports the requested play state rather than actual audio output, so it can be true
        // while the player is still buffering.
        if (mPlayer != null) return mPlayer.getPlayWhenReady();
        else return false;
    }
    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }
    @Override
    public synchronized void reset() {
        // Same as stop(): the player is kept and can be prepared again, unlike after release().
        if (mPlayer != null) mPlayer.stop();

    }
    @Override
    public synchronized void pause() {
        if (mPlayer != null) mPlayer.setPlayWhenReady(false);

    }
    @Override
    public synchronized void stop() {
        if (mPlayer != null) mPlayer.stop();

    }
    @Override
    public synchronized void release() {
        if (mPlayer != null) mPlayer.release();
        // Nulling the field turns the null-guarded methods into no-ops after release.
        mPlayer = null;

    }
    @Override
    public synchronized int getCurrentPosition() {
        int value = 0;
        // The millisecond position is truncated to int, which holds values up to 2,147,483,647 ms,
        // about 24.8 days.
        if (mPlayer != null) value = (int) mPlayer.getCurrentPosition();     // Long to int
        return value;
    }
    @Override
    public synchronized void seekTo(int msec) {
        if (mPlayer != null) mPlayer.seekTo(msec);
    }
    final void setVideoTrackStatus(boolean status) {
        int rendererIndex = -1;
        // Mapped track info exists only after track selection, i.e. once a source has been
        // prepared; before that the method only logs and returns.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Log.w("RingdroidExoPlayer", "setVideoTrackDisabled() mappedTrackInfo == null");
            return;
        }
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);
            if (rendererTrackGroups.length > 0) {
                Log.d("RingdroidExoPlayer", "setVideoTrackStatus: rendererType(" + i + "): " + mPlayer.getRendererType(i));
                // If several renderers with tracks are of video type, the last one found is used.
                if (mPlayer.getRendererType(i)==C.TRACK_TYPE_VIDEO) {
                    rendererIndex = i;
                }
            }
        }
        if (rendererIndex == -1) {
            Log.w("RingdroidExoPlayer", "setVideoTrackStatus: rendererIndex == -1");
        } else {
            Log.d("RingdroidExoPlayer", "setVideoTrackStatus: setRendererDisabled(" + rendererIndex + ", " + status + ")");
            // status true disables the renderer, false enables it again.
            trackSelector.setRendererDisabled(rendererIndex, status);
        }
    }
}
