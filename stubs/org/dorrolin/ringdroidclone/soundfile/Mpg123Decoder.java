/*
 * Replacement for the native mpg123 decoder wrapper, which can't be had here. It does the real
 * work by handing on to the served JLayer decoder (javazoom:jlayer): MPEG audio frame by frame,
 * with each frame's bit rate, sample rate, channels, length and gain, seeking by frame and by
 * time, and sample reads.
 */
package org.dorrolin.ringdroidclone.soundfile;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class Mpg123Decoder {
    private final String path;
    private InputStream input;
    private Bitstream bitstream;
    private Decoder decoder;
    private Header header;
    private boolean frameOpen;
    private int frameIndex;
    private long nextOffset;
    private int frameGain;
    private int sampleRate;
    private int channels;
    private int samplesPerFrame = 1152;
    private int bitRate;
    private short[] pending = new short[0];
    private int pendingPos;
    private int pendingLen;

    Mpg123Decoder(String path) throws IOException {
        this.path = path;
        open();
        if (readNextFrame() < 0) {
            close();
            throw new IOException("No MPEG audio frame in " + path);
        }
        open();
    }

    private void open() throws IOException {
        close();
        input = new BufferedInputStream(new FileInputStream(path));
        bitstream = new Bitstream(input);
        decoder = new Decoder();
        header = null;
        frameOpen = false;
        frameIndex = -1;
        nextOffset = bitstream.header_pos();
        pendingPos = pendingLen = 0;
    }

    /** Reads the next frame's header; returns its index, or -1 at the end. */
    int readNextFrame() {
        if (frameOpen) {
            bitstream.closeFrame();
            frameOpen = false;
        }
        try {
            header = bitstream.readFrame();
        } catch (BitstreamException e) {
            header = null;
        }
        if (header == null) return -1;
        frameOpen = true;
        frameIndex++;
        nextOffset += getFrameLength();
        sampleRate = header.frequency();
        channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        bitRate = header.bitrate() / 1000;
        if (header.layer() == 1) samplesPerFrame = 384;
        else samplesPerFrame = (header.layer() == 3 && header.version() != Header.MPEG1) ? 576 : 1152;
        return frameIndex;
    }

    /** Decodes the frame read last; its samples are read next. Returns -1 when it can't. */
    int decodeFrame() {
        try {
            SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            short[] samples = output.getBuffer();
            pendingLen = output.getBufferLength();
            if (pending.length < pendingLen) pending = new short[pendingLen];
            System.arraycopy(samples, 0, pending, 0, pendingLen);
            pendingPos = 0;
            long sum = 0;
            for (int i = 0; i < pendingLen; i++) sum += samples[i] * samples[i];
            frameGain = pendingLen == 0 ? 0 : (int) Math.min(255, Math.sqrt((double) sum / pendingLen) / 128);
            return 0;
        } catch (DecoderException | RuntimeException e) {
            pendingPos = pendingLen = 0;
            frameGain = 0;
            return -1;
        } finally {
            bitstream.closeFrame();
            frameOpen = false;
        }
    }

    /** The gain of the frame read last, from its side information, without decoding it. */
    int estimateFrameGain() {
        boolean mpeg1 = header.version() == Header.MPEG1;
        int numChannels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
        if (header.layer() != 3) return 0;
        bitstream.get_bits(mpeg1 ? 9 : 8);
        bitstream.get_bits(mpeg1 ? (numChannels == 1 ? 5 : 3) : numChannels);
        if (mpeg1) bitstream.get_bits(4 * numChannels);
        int gain = 0;
        for (int granule = 0; granule < (mpeg1 ? 2 : 1); granule++) {
            for (int channel = 0; channel < numChannels; channel++) {
                bitstream.get_bits(12 + 9);
                gain = Math.max(gain, bitstream.get_bits(8));
                bitstream.get_bits(mpeg1 ? 4 : 9);
                bitstream.get_bits(1 + 22);
                bitstream.get_bits(mpeg1 ? 3 : 2);
            }
        }
        return gain;
    }

    int getFrameGain() {
        return frameGain;
    }

    int getFrameLength() {
        return header.framesize + 4;
    }

    int getBitRate() {
        return bitRate;
    }

    int getSampleRate() {
        return sampleRate;
    }

    int getNumChannels() {
        return channels;
    }

    int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    /** Goes back to the start so that the next frame read is the given one; returns its offset. */
    int seekFrame(int frame) throws IOException {
        open();
        for (int i = 0; i < frame; i++) {
            if (readNextFrame() < 0) break;
        }
        if (frameOpen) {
            bitstream.closeFrame();
            frameOpen = false;
        }
        return (int) nextOffset;
    }

    /** Places sample reads at msec. The two frames before it are decoded to prime the decoder. */
    void seekTo(int msec) {
        try {
            long sample = (long) msec * sampleRate / 1000;
            int target = (int) (sample / samplesPerFrame);
            int warmUp = Math.min(target, 2);
            seekFrame(target - warmUp);
            for (int i = 0; i < warmUp; i++) {
                if (readNextFrame() < 0) return;
                decodeFrame();
            }
            pendingPos = pendingLen = 0;
            if (readNextFrame() < 0 || decodeFrame() < 0) return;
            pendingPos = (int) Math.min(pendingLen, (sample - (long) target * samplesPerFrame) * channels);
        } catch (IOException e) {
            pendingPos = pendingLen = 0;
        }
    }

    /** Reads up to numSamples interleaved samples into buffer from index offset on. */
    int readSamples(short[] buffer, long offset, int numSamples) {
        int done = 0;
        while (done < numSamples) {
            if (pendingPos >= pendingLen) {
                if (readNextFrame() < 0) break;
                decodeFrame();
                continue;
            }
            int count = Math.min(numSamples - done, pendingLen - pendingPos);
            System.arraycopy(pending, pendingPos, buffer, (int) offset + done, count);
            pendingPos += count;
            done += count;
        }
        return done;
    }

    void close() {
        try {
            if (bitstream != null) bitstream.close();
            if (input != null) input.close();
        } catch (BitstreamException | IOException e) {
            // already closed
        }
        bitstream = null;
        input = null;
    }
}
