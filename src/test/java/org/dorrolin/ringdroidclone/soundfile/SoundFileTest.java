/*
 * Builds test audio in code as 16-bit mono WAV at RATE, or copies encoded fixtures out of /media/.
 * It then drives SoundFile through create and scanFrames, as load does, and checks the reported
 * rate, channels, frame count and per-frame gains. makeWav and makeSpeech are public static, so
 * other test classes can make the same signals. The remaining tests cover a scan split in two, a
 * stop by listener, cut segments, rejected names, broken files and the waveform cache.
 */
package org.dorrolin.ringdroidclone.soundfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The sound file layer as the editor's loader uses it: create by name, then scan frames. */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    /**
     * This is the sample rate of every file this class writes, and the MP3 and Ogg fixtures are
     * checked against it too.
     */
    public static final int RATE = 22050;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One second of silence, then one second of a 440 Hz tone, mono 16-bit. */
    public static File makeWav(File dir) throws IOException {
        short[] samples = new short[2 * RATE];
        for (int i = RATE; i < samples.length; i++) {
            // Amplitude 12000 of 32767 keeps the tone loud but within short range. The phase uses
            // the absolute index i, so it is not zero where the tone starts.
            samples[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return writeWav(new File(dir, "tone.wav"), samples);
    }

    /** Speech-like: the segments are seconds of tone, each after 0.8 s of silence, and 0.8 s at the end. */
    public static File makeSpeech(File dir, double... segments) throws IOException {
        // Each length is truncated to whole samples, and the fill loop uses the same truncation,
        // so at never passes the end. Example: segments 1.0 and 0.5 give gap 17640 and length
        // 17640 + (22050 + 17640) + (11025 + 17640) = 85995 samples.
        int gap = RATE * 8 / 10, length = gap;
        for (double seconds : segments) length += (int) (seconds * RATE) + gap;
        short[] samples = new short[length];
        int at = gap;
        for (double seconds : segments) {
            for (int i = 0; i < (int) (seconds * RATE); i++, at++) {
                // Here i restarts at zero for each segment, so every tone starts at phase zero.
                samples[at] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / RATE));
            }
            at += gap;
        }
        return writeWav(new File(dir, "speech.wav"), samples);
    }

    /**
     * The header always states RATE and one channel, so the samples passed in must be mono at that
     * rate.
     */
    static File writeWav(File file, short[] samples) throws IOException {
        byte[] data = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            // Little-endian: the cast keeps the low byte and the shift gives the high byte. For
            // example, -2 (0xFFFE) is written as FE, then FF.
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(SoundFile.wavHeader(RATE, 1, data.length));
            out.write(data);
        }
        return file;
    }

    /** tone.mp3 and tone.ogg were encoded from the same signal as makeWav. */
    File resource(String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        // REPLACE_EXISTING lets one test copy the same fixture twice. A missing fixture gives a
        // null stream, and Files.copy then throws NullPointerException.
        try (InputStream in = getClass().getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    static SoundFile load(File file) throws IOException {
        // A null listener means no progress callbacks. As these tests use it, a -1 limit scans to
        // the end of the file.
        SoundFile soundFile = SoundFile.create(file.getAbsolutePath(), null);
        soundFile.scanFrames(file, 0, -1);
        return soundFile;
    }

    static void assertSilenceThenTone(SoundFile soundFile) {
        int[] gains = soundFile.getFrameGains();
        int frames = soundFile.getNumFrames();
        // Frames at one quarter and three quarters fall in the middle of the silent and tone
        // halves, away from the switch at the midpoint. Gains below 5 and above 40 tell the two
        // apart.
        assertTrue(gains[frames / 4] < 5);
        assertTrue(gains[3 * frames / 4] > 40);
    }

    @Test
    public void readsWavFramesRateChannelsAndGains() throws Exception {
        SoundFile soundFile = load(makeWav(folder.getRoot()));
        assertTrue(soundFile instanceof FfmpegSoundFile);
        assertEquals(RATE, soundFile.getSampleRate());
        assertEquals(1, soundFile.getChannels());
        // Frames of 1024 samples, with the last one partial: 44100 samples give (44100 + 1023) /
        // 1024 = 44 frames.
        assertEquals((2 * RATE + 1023) / 1024, soundFile.getNumFrames());
        assertSilenceThenTone(soundFile);
    }

    @Test
    public void readsMp3FramesRateChannelsAndGains() throws Exception {
        SoundFile soundFile = load(resource("tone.mp3"));
        assertTrue(soundFile instanceof Mp3SoundFile);
        assertEquals(RATE, soundFile.getSampleRate());
        assertEquals(1, soundFile.getChannels());
        assertEquals(576, soundFile.getSamplesPerFrame());
        // Two seconds, plus the encoder's delay and its header frame.
        assertEquals(2.0 * RATE / 576, soundFile.getNumFrames(), 4);
        assertSilenceThenTone(soundFile);
        short[] samples = new short[2 * RATE];
        soundFile.seekTo(1500);
        // A quarter of the buffer, 11025 samples, is requested and must all be delivered. Their
        // peak must then exceed 8000, close to the tone's 12000 amplitude.
        assertEquals(samples.length / 4, soundFile.readSamples(samples, 0, samples.length / 4));
        int peak = 0;
        for (int i = 0; i < samples.length / 4; i++) peak = Math.max(peak, Math.abs(samples[i]));
        assertTrue(peak > 8000);
    }

    @Test
    public void readsOggFramesRateChannelsAndGains() throws Exception {
        SoundFile soundFile = load(resource("tone.ogg"));
        assertTrue(soundFile instanceof OggSoundFile);
        assertEquals(RATE, soundFile.getSampleRate());
        assertEquals(1, soundFile.getChannels());
        assertEquals((2 * RATE + 1023) / 1024, soundFile.getNumFrames());
        assertSilenceThenTone(soundFile);
    }

    @Test
    public void aLaterScanAppendsToAnEarlierOne() throws Exception {
        File file = resource("tone.mp3");
        SoundFile whole = load(file);
        SoundFile parts = SoundFile.create(file.getAbsolutePath(), null);
        // The first scan must stop after exactly 10 frames and return that count. The second scan
        // starts at frame 10, and both arrays must equal those of one full scan, so the second
        // scan adds to the first rather than replacing it.
        assertEquals(10, parts.scanFrames(file, 0, 10));
        parts.scanFrames(file, 10, -1);
        assertArrayEquals(whole.getFrameOffsets(), parts.getFrameOffsets());
        assertArrayEquals(whole.getFrameGains(), parts.getFrameGains());
    }

    @Test
    public void aListenerThatSaysStopEndsTheScan() throws Exception {
        File file = makeWav(folder.getRoot());
        final int[] calls = {0};
        SoundFile soundFile = SoundFile.create(file.getAbsolutePath(), new ProgressListener() {
            public boolean reportProgress(double fractionComplete) {
                // Answers true for calls 1 to 5 and false on the sixth. The expected result of 5
                // holds only if the scan reports once per frame and stops at the first false.
                return ++calls[0] <= 5;
            }
        });
        assertEquals(5, soundFile.scanFrames(file, 0, -1));
    }

    @Test
    public void aSavedSegmentReadsBackWithItsLength() throws Exception {
        SoundFile wav = load(makeWav(folder.getRoot()));
        assertFalse(wav.supportsDirectCut());
        File wavOut = folder.newFile("cut.wav");
        // Frame 22 of 44 starts in the tone half, since 22 × 1024 = 22528 > 22050. The 11 frames
        // saved from there must read back as 11 frames, with frame 5 loud.
        wav.saveSegment(wavOut, 22, 11);
        SoundFile wavCut = load(wavOut);
        assertEquals(11, wavCut.getNumFrames());
        assertTrue(wavCut.getFrameGains()[5] > 40);

        SoundFile mp3 = load(resource("tone.mp3"));
        assertTrue(mp3.supportsDirectCut());
        File mp3Out = folder.newFile("cut.mp3");
        // MP3 reports direct cutting, so cutAndSave is used here. Twenty frames from frame 40 must
        // read back as exactly 20.
        mp3.cutAndSave(mp3Out, 40, 20);
        assertEquals(20, load(mp3Out).getNumFrames());
    }

    @Test
    public void unsupportedAndBrokenFilesFail() throws Exception {
        // A name with an unknown extension, or with none, gives null rather than an exception.
        // Song.MP3 shows that the extension check ignores case.
        assertNull(SoundFile.create("/sdcard/notes.xyz", null));
        assertNull(SoundFile.create("/sdcard/noextension", null));
        assertTrue(SoundFile.isFilenameSupported("Song.MP3"));
        assertTrue(SoundFile.isVideoFile("clip.mp4"));
        assertFalse(SoundFile.isVideoFile("song.ogg"));

        File brokenWav = folder.newFile("broken.wav");
        // The error type depends on the decoder: a text file named .wav fails with
        // IllegalStateException, while 2048 zero bytes named .mp3 fail with IOException.
        Files.write(brokenWav.toPath(), "not a wave file".getBytes());
        try {
            load(brokenWav);
            fail("a broken WAV loaded");
        } catch (IllegalStateException expected) {
        }
        File brokenMp3 = folder.newFile("broken.mp3");
        Files.write(brokenMp3.toPath(), new byte[2048]);
        try {
            load(brokenMp3);
            fail("a broken MP3 loaded");
        } catch (IOException expected) {
        }
    }

    @Test
    public void theWaveformCacheServesOnlyAnUnchangedFile() throws Exception {
        File file = makeWav(folder.getRoot());
        SoundFile scanned = load(file);
        assertTrue(scanned.saveCache(RuntimeEnvironment.getApplication()));

        SoundFile cached = SoundFile.create(file.getAbsolutePath(), null);
        assertTrue(cached.loadCache(RuntimeEnvironment.getApplication()));
        assertArrayEquals(scanned.getFrameGains(), cached.getFrameGains());
        assertArrayEquals(scanned.getFrameOffsets(), cached.getFrameOffsets());
        assertEquals(RATE, cached.getSampleRate());

        // Moving the modification time one minute ahead makes the same path count as changed, so
        // loadCache must refuse the stored scan.
        assertTrue(file.setLastModified(System.currentTimeMillis() + 60000));
        SoundFile changed = SoundFile.create(file.getAbsolutePath(), null);
        assertFalse(changed.loadCache(RuntimeEnvironment.getApplication()));
    }
}
