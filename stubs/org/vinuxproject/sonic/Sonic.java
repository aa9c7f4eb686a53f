/*
 * Replacement for the Sonic speed changer (org.vinuxproject.sonic.Sonic), which no registry serves.
 * It changes the tempo of 16-bit little-endian PCM and keeps the pitch, by overlap-add of
 * Hann-windowed frames: frames are read from the input at a hop of speed times the output hop.
 * At speed 1 the output equals the input. SoundTouch hands on to this class.
 */
package org.vinuxproject.sonic;

/**
 * Changes tempo by overlap-adding fixed 30 ms Hann-windowed frames at a constant output hop. The
 * Sonic library instead finds the pitch period of the input and removes or repeats whole periods.
 */
public class Sonic {
    private static final int FRAME_MS = 30;

    private final int numChannels;
    private final int frameLen;
    private final int hop;
    private final float[] window;
    private float speed = 1.0f;

    private short[] input = new short[0];
    private int inputFrames;
    private double readPos;
    private float[] overlap;
    private int skipFrames;
    private short[] output = new short[0];
    private int outputFrames;
    private long framesOut;
    private double expectedOut;

    public Sonic(int sampleRate, int numChannels) {
        this.numChannels = numChannels;
        frameLen = Math.max(4, sampleRate * FRAME_MS / 1000) & ~1;
        hop = frameLen / 2;
        window = new float[frameLen];
        for (int i = 0; i < frameLen; i++) {
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frameLen));
        }
        overlap = new float[frameLen * numChannels];
        restart();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** Takes numBytes bytes of 16-bit little-endian PCM. */
    public void putBytes(byte[] buffer, int numBytes) {
        int frames = numBytes / (2 * numChannels);
        ensureInput(frames);
        for (int i = 0; i < frames * numChannels; i++) {
            input[inputFrames * numChannels + i] =
                    (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
        }
        inputFrames += frames;
        expectedOut += frames / (double) speed;
        process();
    }

    /** The number of bytes of output ready for receiveBytes. */
    public int samplesAvailable() {
        return outputFrames * numChannels * 2;
    }

    /** Moves up to maxBytes bytes of output into buffer; returns the bytes moved. */
    public int receiveBytes(byte[] buffer, int maxBytes) {
        int frames = Math.min(outputFrames, maxBytes / (2 * numChannels));
        int samples = frames * numChannels;
        for (int i = 0; i < samples; i++) {
            buffer[2 * i] = (byte) output[i];
            buffer[2 * i + 1] = (byte) (output[i] >> 8);
        }
        System.arraycopy(output, samples, output, 0, (outputFrames - frames) * numChannels);
        outputFrames -= frames;
        return samples * 2;
    }

    /** Turns all input still held into output, of the length the speed gives it. */
    public void flush() {
        int pad = frameLen + hop;
        ensureInput(pad);
        java.util.Arrays.fill(input, inputFrames * numChannels, (inputFrames + pad) * numChannels, (short) 0);
        inputFrames += pad;
        process();
        long excess = framesOut - Math.round(expectedOut);
        if (excess > 0) {
            outputFrames -= (int) Math.min(excess, outputFrames);
        } else if (excess < 0) {
            ensureOutput((int) -excess);
            java.util.Arrays.fill(output, outputFrames * numChannels,
                    (outputFrames - (int) excess) * numChannels, (short) 0);
            outputFrames -= (int) excess;
        }
        restart();
    }

    public void close() {
        restart();
        outputFrames = 0;
    }

    private void restart() {
        inputFrames = 0;
        java.util.Arrays.fill(overlap, 0f);
        // The first frame starts half a frame before the input, so that windows overlapping the
        // start sum to one; the output of that half frame is skipped.
        readPos = -hop;
        skipFrames = hop;
        framesOut = 0;
        expectedOut = 0;
    }

    private void process() {
        while (true) {
            int start = (int) Math.round(readPos);
            if (start + frameLen > inputFrames) break;
            for (int i = 0; i < frameLen; i++) {
                int frame = start + i;
                if (frame < 0) continue;
                for (int c = 0; c < numChannels; c++) {
                    overlap[i * numChannels + c] += input[frame * numChannels + c] * window[i];
                }
            }
            int emit = Math.max(0, hop - skipFrames);
            skipFrames = Math.max(0, skipFrames - hop);
            ensureOutput(emit);
            for (int i = hop - emit; i < hop; i++) {
                for (int c = 0; c < numChannels; c++) {
                    float value = Math.max(-32768f, Math.min(32767f, overlap[i * numChannels + c]));
                    output[outputFrames * numChannels + c] = (short) Math.round(value);
                }
                outputFrames++;
            }
            framesOut += emit;
            System.arraycopy(overlap, hop * numChannels, overlap, 0, (frameLen - hop) * numChannels);
            java.util.Arrays.fill(overlap, (frameLen - hop) * numChannels, overlap.length, 0f);
            readPos += hop * speed;
        }
        int drop = (int) Math.min(Math.floor(readPos), inputFrames);
        if (drop > 0) {
            System.arraycopy(input, drop * numChannels, input, 0, (inputFrames - drop) * numChannels);
            inputFrames -= drop;
            readPos -= drop;
        }
    }

    private void ensureInput(int frames) {
        if ((inputFrames + frames) * numChannels > input.length) {
            input = java.util.Arrays.copyOf(input, 2 * (inputFrames + frames) * numChannels);
        }
    }

    private void ensureOutput(int frames) {
        if ((outputFrames + frames) * numChannels > output.length) {
            output = java.util.Arrays.copyOf(output, 2 * (outputFrames + frames) * numChannels);
        }
    }
}
