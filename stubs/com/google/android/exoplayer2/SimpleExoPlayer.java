/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry serves. The player
 * engine is not rebuilt: no decoding, no sound, no picture; it keeps the state its callers use.
 * This player holds the prepared source and its clip bounds, play/pause, a position that moves
 * with the clock at the set speed, seeking, the duration where the platform's metadata reader
 * gives it (else C.TIME_UNSET), and tells its listeners of the ready and ended states and the
 * video size, on the main thread as the real one does.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Context context;
    private final MappingTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private VideoListener videoListener;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private float speed = 1.0f;
    private long positionMs;
    private long clockBaseMs;
    private long durationMs = C.TIME_UNSET;
    private Format videoFormat;

    /**
     * The end comes from a timer on the clock-derived position, whereas ExoPlayer ends when its
     * renderers have played out the media.
     */
    private final Runnable endCheck = new Runnable() {
        public void run() {
            if (isAdvancing() && getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    SimpleExoPlayer(Context context, MappingTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored here; ExoPlayer routes its audio output to this stream type.
     */
    public void setAudioStreamType(int streamType) {
    }

    /**
     * Ignored, so nothing is drawn; ExoPlayer renders video onto this holder's surface.
     */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
    }

    public Format getVideoFormat() {
        return videoFormat;
    }

    /**
     * Gives a fixed answer: renderer 0 is audio and every other index is video. ExoPlayer reports
     * each built renderer's own type instead.
     */
    public int getRendererType(int index) {
        return index == 0 ? C.TRACK_TYPE_AUDIO : C.TRACK_TYPE_VIDEO;
    }

    public void prepare(final MediaSource source) {
        handler.removeCallbacks(endCheck);
        positionMs = 0;
        clockBaseMs = SystemClock.elapsedRealtime();
        long fileMs = C.TIME_UNSET;
        videoFormat = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, source.getUri());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) fileMs = Long.parseLong(duration);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                videoFormat = new Format(Integer.parseInt(width), Integer.parseInt(height));
            }
        } catch (RuntimeException e) {
            // Unknown media: its duration stays unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to release
            }
        }
        long startMs = source.getStartUs() / 1000;
        long endMs = source.getEndUs() == C.TIME_UNSET ? fileMs : source.getEndUs() / 1000;
        if (fileMs != C.TIME_UNSET && endMs != C.TIME_UNSET) endMs = Math.min(endMs, fileMs);
        durationMs = endMs == C.TIME_UNSET ? C.TIME_UNSET : Math.max(0, endMs - startMs);
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) listener.onLoadingChanged(true);
        handler.post(new Runnable() {
            public void run() {
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(new Timeline(durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000), null);
                }
                // The mapping is pushed into the selector here, whereas ExoPlayer's selector works
                // it out itself when it selects tracks.
                trackSelector.onTracksMapped(new MappingTrackSelector.MappedTrackInfo(new TrackGroupArray[]{
                        new TrackGroupArray(1), new TrackGroupArray(videoFormat == null ? 0 : 1)}));
                for (EventListener listener : listeners) {
                    listener.onTracksChanged(new TrackGroupArray(videoFormat == null ? 1 : 2), new TrackSelectionArray());
                }
                if (videoFormat != null && videoListener != null) {
                    videoListener.onVideoSizeChanged(videoFormat.width, videoFormat.height, 0, 1.0f);
                }
                clockBaseMs = SystemClock.elapsedRealtime();
                setState(STATE_READY);
                for (EventListener listener : listeners) listener.onLoadingChanged(false);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += (long) ((SystemClock.elapsedRealtime() - clockBaseMs) * speed);
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public void seekTo(long positionMs) {
        this.positionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs)
                : Math.max(0, Math.min(positionMs, durationMs));
        clockBaseMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) setState(STATE_READY);
        for (EventListener listener : listeners) listener.onPositionDiscontinuity();
        scheduleEnd();
    }

    /** Called by reflection, as the platform's MediaPlayer takes it. */
    public void setPlaybackParams(PlaybackParams params) {
        // Here the speed only scales how fast the position clock runs. ExoPlayer passes these
        // parameters to its audio renderers.
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
        speed = params.getSpeed();
        scheduleEnd();
    }

    public void stop() {
        positionMs = getCurrentPosition();
        handler.removeCallbacks(endCheck);
        setState(STATE_IDLE);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endCheck);
        if (isAdvancing() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, (long) ((durationMs - getCurrentPosition()) / speed)));
        }
    }
}
