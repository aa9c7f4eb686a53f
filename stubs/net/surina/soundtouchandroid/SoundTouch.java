/*
 * Replacement for SoundTouch for Android (net.surina.soundtouchandroid.SoundTouch), which no
 * registry serves. It changes the tempo of 16-bit PCM by handing on to the Sonic replacement;
 * the pitch argument is not used (the pitch is kept).
 */
package net.surina.soundtouchandroid;

import org.vinuxproject.sonic.Sonic;

public class SoundTouch {
    private final Sonic sonic;

    /**
     * bytesPerSample is not used either; Sonic gets only rate and channel count.
     */
    public SoundTouch(int channels, int sampleRate, int bytesPerSample, float tempo, float pitchSemitones) {
        sonic = new Sonic(sampleRate, channels);
        sonic.setSpeed(tempo);
    }

    /** Sets the tempo (1 is unchanged, 2 twice as fast). */
    public void i(float tempo) {
        sonic.setSpeed(tempo);
    }

    public void putSamples(byte[] input, int numBytes) {
        sonic.putBytes(input, numBytes);
    }

    public int receiveSamples(byte[] output, int maxBytes) {
        return sonic.receiveBytes(output, maxBytes);
    }

    public int getAvailableBytes() {
        return sonic.samplesAvailable();
    }

    public void flush() {
        sonic.flush();
    }

    public void finish() {
        sonic.flush();
    }
}
