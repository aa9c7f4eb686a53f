/*
 * Waveform display backed by a SoundFile. setSoundFile scales the frame gains to 0..255, and
 * pixelsPerFrame maps frames to pixels. Zoom changes go through rescale, which scales every stored
 * pixel position so each one stays on the same frame. The owner sets the selection, offset,
 * playback line, boundaries and caption through setters that invalidate the view, and onDraw
 * paints only the columns from offset to offset plus width. Touches go to the WaveformListener:
 * pinches become onZoom, and drags and short taps are reported alongside the gesture detector.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;
import org.jdaren.subtitlefile.Caption;

/**
 * Draws a sound file's frame gains at a zoom level, with the selection between the markers, the
 * playback position, the voice boundaries and the caption being shown. Positions are pixels of
 * the whole waveform at the current zoom; the view shows the part from its offset on.
 */
public class WaveformView extends View {
    /**
     * Zoom-in limit: one frame spans at most 64 pixels.
     */
    private static final double MAX_PIXELS_PER_FRAME = 64.0;

    /**
     * Receives drag, tap and zoom events; with none set, the view takes no touches.
     */
    WaveformListener mListener;
    /**
     * Set when the data or the scale changes, and cleared at the start of onDraw.
     */
    boolean redrawNeeded;
    private SoundFile soundFile;
    /**
     * Scaled gains, one per frame in 0..255; the array is empty until a file is set, so nothing is
     * drawn before then.
     */
    private int[] gains = new int[0];
    private double pixelsPerFrame = 1.0;
    /**
     * Zoom-out limit; it starts at 1/64 and fitZoom resets it to the fit scale or 1.0, whichever
     * is smaller.
     */
    private double minPixelsPerFrame = 1.0 / 64;
    private boolean zoomToFit;
    /**
     * start, end and offset are pixels at the current scale; offset is the first visible pixel.
     */
    private int start;
    private int end;
    private int offset;
    /**
     * Playback line in pixels; -1 means no line, and rescale leaves it at -1.
     */
    private int playbackPos = -1;
    /**
     * Frame numbers of the boundary ticks; the lookups below stop at the first boundary past the
     * pixel, so they rely on ascending order.
     */
    private int[] boundaries = new int[0];
    private Caption caption;
    private boolean selectionMode;
    private float density = 1.0f;
    private final Paint gainPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint boundaryPaint = new Paint();
    private final Paint captionPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        gainPaint.setColor(Color.rgb(120, 144, 156));
        selectedPaint.setColor(Color.rgb(0, 204, 255));
        linePaint.setColor(Color.rgb(255, 193, 7));
        linePaint.setStrokeWidth(2);
        boundaryPaint.setColor(Color.rgb(233, 30, 99));
        // The caption band is translucent (alpha 60) because the gains are drawn over it.
        captionPaint.setColor(Color.argb(60, 76, 175, 80));
        gestureDetector = new GestureDetector(context, new WaveformGestureListener(this));
        // Pinch factors go straight to the listener, which chooses the new zoom; the view does not
        // rescale itself here.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mListener != null) mListener.onZoom(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        // Example: gains {10, 40, 20} have max 40 and become {63, 255, 127}; max starts at 1, so
        // an all-silent file stays at 0 and never divides by zero.
        int frames = soundFile.getNumFrames();
        int[] frameGains = soundFile.getFrameGains();
        int max = 1;
        for (int i = 0; i < frames; i++) max = Math.max(max, frameGains[i]);
        gains = new int[frames];
        for (int i = 0; i < frames; i++) gains[i] = frameGains[i] * 255 / max;
        // With fit on, a new file fills the width and the view scrolls back to its first frame.
        if (zoomToFit) fitZoom();
        redrawNeeded = true;
        invalidate();
    }

    public boolean isInitialized() {
        return soundFile != null;
    }

    /** With fit, the next file (and this one, once the view has a width) fills the view's width. */
    public void setZoomToFit(boolean fit) {
        zoomToFit = fit;
        if (fit && soundFile != null) fitZoom();
    }

    private void fitZoom() {
        // Before layout the width is 0, so 480 pixels is assumed. Example: 480 pixels and 960
        // frames give 0.5, which also becomes the zoom-out limit; 10 frames give 48 (under the cap
        // of 64) and a limit of 1.0.
        int width = getMeasuredWidth() > 0 ? getMeasuredWidth() : 480;
        double ppf = Math.min(MAX_PIXELS_PER_FRAME, width / (double) Math.max(1, gains.length));
        minPixelsPerFrame = Math.min(ppf, 1.0);
        // rescale scales the old offset, and the offset is then set to 0 so the waveform starts at
        // its first frame.
        rescale(ppf);
        offset = 0;
    }

    public void zoomIn() {
        // Each zoom step doubles or halves the scale and is refused when it would pass a limit;
        // from 1.0 the default limits allow six steps each way.
        if (pixelsPerFrame * 2 <= MAX_PIXELS_PER_FRAME) rescale(pixelsPerFrame * 2);
    }

    public void zoomOut() {
        if (pixelsPerFrame / 2 >= minPixelsPerFrame) rescale(pixelsPerFrame / 2);
    }

    /**
     * Same test as zoomIn, so a caller can disable a zoom-in control when the next step would be
     * refused.
     */
    public boolean canZoomIn() {
        return pixelsPerFrame * 2 <= MAX_PIXELS_PER_FRAME;
    }

    /** Changes the scale, keeping the selection, offset and playback line at the same times. */
    private void rescale(double newPixelsPerFrame) {
        // Example: going from 1.0 to 2.0 moves a selection at 100..300 to 200..600. Each position
        // is truncated, so zooming out and back in can shift an odd pixel by one (101 -> 50 ->
        // 100).
        double ratio = newPixelsPerFrame / pixelsPerFrame;
        pixelsPerFrame = newPixelsPerFrame;
        start = (int) (start * ratio);
        end = (int) (end * ratio);
        offset = (int) (offset * ratio);
        if (playbackPos >= 0) playbackPos = (int) (playbackPos * ratio);
        redrawNeeded = true;
        invalidate();
    }

    public double getPixelsPerFrame() {
        return pixelsPerFrame;
    }

    public int maxPos() {
        // Width of the whole waveform in pixels; for example, 960 frames at 0.5 give 480.
        return framesToPixels(gains.length);
    }

    /**
     * Unlike rescale, these setters store pixels as given and leave the scale unchanged.
     */
    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
        invalidate();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    public void setStartPosition(int start) {
        this.start = start;
        invalidate();
    }

    public void setSelectionRange(int start, int end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    /**
     * pos is a pixel at the current scale; -1 keeps the line hidden as long as offset is not
     * negative.
     */
    public void setPlayback(int pos) {
        playbackPos = pos;
        invalidate();
    }

    public void setBoundaries(int[] frames) {
        // null clears the ticks; a non-null array is stored as passed, so later changes to it
        // appear on the next draw.
        boundaries = frames == null ? new int[0] : frames;
        invalidate();
    }

    public void setCaption(Caption caption) {
        this.caption = caption;
        invalidate();
    }

    public void setMode(boolean selection) {
        selectionMode = selection;
        invalidate();
    }

    public void setDensity(float density) {
        this.density = density;
    }

    private double millisecsPerFrame() {
        // Without a file, or with a sample rate of zero, the time conversions below give 0.
        // Example: 1024 samples per frame at 44100 Hz is about 23.22 ms per frame.
        if (soundFile == null || soundFile.getSampleRate() == 0) return 0;
        return soundFile.getSamplesPerFrame() * 1000.0 / soundFile.getSampleRate();
    }

    public int framesToPixels(int frames) {
        // Both directions truncate toward zero, so a round trip can lose up to one frame or one
        // pixel.
        return (int) (frames * pixelsPerFrame);
    }

    public int pixelsToFrames(int pixels) {
        return (int) (pixels / pixelsPerFrame);
    }

    public double framesToSeconds(int frames) {
        return frames * millisecsPerFrame() / 1000.0;
    }

    public int pixelsToMillisecs(int pixels) {
        // Example: at 1.0 pixel per frame and 23.22 ms per frame, 100 pixels are 2322 ms; adding
        // 0.5 rounds to the nearest millisecond.
        return (int) (pixels / pixelsPerFrame * millisecsPerFrame() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        double msPerFrame = millisecsPerFrame();
        return msPerFrame == 0 ? 0 : (int) (msecs / msPerFrame * pixelsPerFrame + 0.5);
    }

    public int secondsToPixels(double seconds) {
        // Seconds are cut to whole milliseconds before conversion, so 1.2349 s becomes 1234 ms.
        return millisecsToPixels((int) (seconds * 1000));
    }

    /** The index of the boundary at the pixel (within two pixels), or -1. */
    public int boundaryIndexAt(int pos) {
        for (int i = 0; i < boundaries.length; i++) {
            // The first boundary within two pixels wins, so for ticks close together the lower
            // index is returned.
            if (Math.abs(framesToPixels(boundaries[i]) - pos) <= 2) return i;
        }
        return -1;
    }

    /** The index of the last boundary before the pixel, or -1. */
    public int previousBoundary(int pos) {
        int found = -1;
        // Example: with boundaries at pixels 100, 200 and 300 and pos 200, this gives index 0,
        // while nextMarkerAfter gives 1 because it also counts a boundary exactly at pos.
        for (int i = 0; i < boundaries.length && framesToPixels(boundaries[i]) < pos; i++) found = i;
        return found;
    }

    /** The index of the last boundary at or before the pixel, or -1; the next one follows it. */
    public int nextMarkerAfter(int pos) {
        int found = -1;
        for (int i = 0; i < boundaries.length && framesToPixels(boundaries[i]) <= pos; i++) found = i;
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) return false;
        // The scale detector sees every event first; while a pinch is in progress, the drag
        // callbacks and the tap check are skipped.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) return true;
        // onDragStart is sent before the gesture detector gets the down event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) mListener.onDragStart(event.getX());
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mListener.onDragEnd(event.getX());
            // A release less than 200 ms after the press counts as a tap; the notification is
            // posted, so it runs after this touch event has been handled.
            if (event.getEventTime() - event.getDownTime() < 200) {
                post(new ListenerNotifyRunnable(this, true));
            }
        }
        // Once a listener is set, every event is consumed and none reaches the parent views.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        redrawNeeded = false;
        int height = getMeasuredHeight();
        int middle = height / 2;
        int width = getMeasuredWidth();
        // The caption band is drawn before the gains so they appear on top of it; a caption
        // without a start or end time draws no band.
        if (caption != null && caption.start != null && caption.end != null) {
            canvas.drawRect(millisecsToPixels(caption.start.toMillis()) - offset, 0,
                    millisecsToPixels(caption.end.toMillis()) - offset, height, captionPaint);
        }
        for (int x = 0; x < width; x++) {
            // Each screen column samples one frame; below 1 pixel per frame the frames between
            // columns are skipped, and above 1 several columns repeat the same frame.
            int frame = pixelsToFrames(offset + x);
            if (frame >= gains.length) break;
            // Gains map to half-heights of up to middle - 2, and the + 1 below keeps a silent
            // frame visible as a one-pixel line. Example: at height 200, gain 255 reaches 98
            // pixels on each side.
            int half = gains[frame] * (middle - 2) / 255;
            // The selection covers pixels from start up to but not including end; in selection
            // mode the start column is highlighted too, so an empty selection still shows where it
            // begins.
            boolean selected = offset + x >= start && offset + x < end;
            canvas.drawLine(x, middle - half, x, middle + half + 1,
                    selected || selectionMode && offset + x == start ? selectedPaint : gainPaint);
        }
        for (int frame : boundaries) {
            int x = framesToPixels(frame) - offset;
            // Boundary ticks span only the top eighth of the height and are skipped when they fall
            // off screen.
            if (x >= 0 && x < width) canvas.drawLine(x, 0, x, height / 8f, boundaryPaint);
        }
        // The playback line is drawn last so it sits on top, and only while it lies inside the
        // visible window.
        if (playbackPos >= offset && playbackPos < offset + width) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, linePaint);
        }
    }
}
