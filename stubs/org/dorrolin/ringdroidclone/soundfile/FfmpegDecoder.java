/*
 * Replacement for the native ffmpeg decoder wrapper, which can't be had here. It reads PCM WAV
 * files (16-bit, mono or stereo) for real, in frames of SAMPLES_PER_FRAME samples per channel,
 * and fails like a decoder error (an unchecked exception when opened) on any other format.
 */
package org.dorrolin.ringdroidclone.soundfile;

import java.io.IOException;
import java.io.RandomAccessFile;

class FfmpegDecoder {
    private static final int SAMPLES_PER_FRAME = 1024;

    private RandomAccessFile file;
    private int sampleRate;
    private int channels;
    private long dataStart;
    private long dataEnd;
    private long offset;
    private byte[] frame = new byte[0];
    private int frameBytes;
    private int frameGain;

    FfmpegDecoder(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            if (readTag() != 0x46464952 /* RIFF */) throw new IOException("not RIFF");
            readLittle(4);
            if (readTag() != 0x45564157 /* WAVE */) throw new IOException("not WAVE");
            while (dataEnd == 0) {
                int tag = readTag();
                long size = readLittle(4) & 0xffffffffL;
                long next = file.getFilePointer() + size + (size & 1);
                if (tag == 0x20746d66 /* fmt  */) {
                    int format = (int) readLittle(2);
                    channels = (int) readLittle(2);
                    sampleRate = (int) readLittle(4);
                    readLittle(6);
                    int bits = (int) readLittle(2);
                    if ((format != 1 && format != 0xfffe) || bits != 16 || channels < 1 || channels > 2) {
                        throw new IOException("unsupported WAV encoding");
                    }
                } else if (tag == 0x61746164 /* data */) {
                    if (channels == 0) throw new IOException("data before fmt");
                    dataStart = file.getFilePointer();
                    dataEnd = Math.min(dataStart + size, file.length());
                }
                file.seek(next);
            }
            offset = dataStart;
        } catch (IOException e) {
            close();
            throw new IllegalStateException("ffmpeg: cannot decode " + path + ": " + e.getMessage(), e);
        }
    }

    private int readTag() throws IOException {
        return (int) readLittle(4);
    }

    private long readLittle(int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            int b = file.read();
            if (b < 0) throw new IOException("truncated");
            value |= (long) b << (8 * i);
        }
        return value;
    }

    /** Reads the next frame; returns its length in bytes, or -1 at the end. */
    int readNextFrame() {
        if (offset >= dataEnd) return -1;
        frameBytes = (int) Math.min((long) SAMPLES_PER_FRAME * channels * 2, dataEnd - offset);
        if (frame.length < frameBytes) frame = new byte[frameBytes];
        try {
            file.seek(offset);
            file.readFully(frame, 0, frameBytes);
        } catch (IOException e) {
            return -1;
        }
        offset += frameBytes;
        return frameBytes;
    }

    /** Works out the gain of the frame read last. */
    int decodeFrame() {
        int samples = frameBytes / 2;
        long sum = 0;
        for (int i = 0; i < samples; i++) {
            int value = (short) ((frame[2 * i] & 0xff) | (frame[2 * i + 1] << 8));
            sum += value * value;
        }
        frameGain = samples == 0 ? 0 : (int) Math.min(255, Math.sqrt((double) sum / samples) / 128);
        return 0;
    }

    int getFrameGain() {
        return frameGain;
    }

    long getOffset() {
        return offset;
    }

    int getBitRate() {
        return sampleRate * channels * 16;
    }

    int getSampleRate() {
        return sampleRate;
    }

    int getNumChannels() {
        return channels;
    }

    int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    void seekTo(int msec) {
        long sample = Math.min((long) msec * sampleRate / 1000, (dataEnd - dataStart) / (2 * channels));
        offset = dataStart + sample * 2 * channels;
    }

    /** Reads up to numSamples interleaved samples into buffer from index bufferOffset on. */
    int readSamples(short[] buffer, long bufferOffset, int numSamples) {
        int count = (int) Math.min(numSamples, (dataEnd - offset) / 2);
        if (count <= 0) return 0;
        byte[] bytes = new byte[count * 2];
        try {
            file.seek(offset);
            file.readFully(bytes);
        } catch (IOException e) {
            return 0;
        }
        for (int i = 0; i < count; i++) {
            buffer[(int) bufferOffset + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        offset += count * 2;
        return count;
    }

    void close() {
        try {
            if (file != null) file.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
