/*
 * Ogg Vorbis reader for the SoundFile interface. scanFrames decodes the file once through
 * infoStream, cuts the samples into frames and records a gain for each frame. Frame offsets and
 * lengths are spread over the file size in proportion to the samples. Playback uses a second
 * decoder, sampleStream, which readSamples reads from in order and seekTo rebuilds. Each decoder
 * holds an open file until close.
 */
package org.dorrolin.ringdroidclone.soundfile;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * SoundFile for Ogg Vorbis, decoded with JOrbis. A frame is SAMPLES_PER_FRAME samples per
 * channel; frame offsets are spread over the file by the stream's length in samples, which the
 * last page's granule position gives. Seeking decodes again from the start. Frames can't be
 * copied without an encoder, so nothing is written directly.
 */
public class OggSoundFile extends SoundFile {

    private static final int SAMPLES_PER_FRAME = 1024;

    /**
     * Decoder used only for scanning; it is kept between scanFrames calls so a later call can
     * continue where the last one stopped.
     */
    private VorbisStream infoStream;
    /**
     * Decoder for playback; it is opened by the first readSamples and replaced by seekTo.
     */
    private VorbisStream sampleStream;
    private long fileSize;
    /**
     * Stream length in samples per channel, taken from the last granule; when it is 0, every
     * estimated offset is 0.
     */
    private long totalSamples;
    private int sampleRate;
    private int channels;
    private int totalFrames;
    /**
     * The frame tables are trimmed to totalFrames after each scan.
     */
    private long[] frameOffsets = new long[0];
    private int[] frameLens = new int[0];
    private int[] frameGains = new int[0];

    @Override
    public int scanFrames(File inputFile, int startFrame, int maxScanFrames) throws IOException {
        super.readFile(inputFile);
        // Decoding restarts from the start of the file when nothing is open or an earlier frame is
        // asked for, and then resumes at min(startFrame, totalFrames), which is 0 on the first
        // call. A later startFrame keeps the open decoder and continues from totalFrames.
        if (infoStream == null || startFrame < totalFrames) {
            if (infoStream != null) infoStream.close();
            infoStream = new VorbisStream(inputFile);
            fileSize = inputFile.length();
            sampleRate = infoStream.info.rate;
            channels = infoStream.info.channels;
            totalSamples = lastGranule(inputFile);
            totalFrames = Math.min(startFrame, totalFrames);
            // Skipping counts interleaved samples; for example, 10 stereo frames skip 10 * 1024 *
            // 2 = 20480 samples.
            infoStream.skip((long) totalFrames * SAMPLES_PER_FRAME * channels);
        }
        // At least totalFrames + 1, so the doubling below never starts from an empty array.
        int capacity = Math.max(estimateNumFrames(), totalFrames + 1);
        frameOffsets = Arrays.copyOf(frameOffsets, capacity);
        frameLens = Arrays.copyOf(frameLens, capacity);
        frameGains = Arrays.copyOf(frameGains, capacity);
        short[] buffer = new short[SAMPLES_PER_FRAME * channels];
        // maxScanFrames limits the total frame count, not the frames added by this call; -1 means
        // scan until the stream ends.
        while (maxScanFrames == -1 || totalFrames < maxScanFrames) {
            // When the progress listener returns false, the scan stops and keeps the frames read
            // so far.
            if (progressListener != null
                    && !progressListener.reportProgress((double) offsetOf(totalFrames) / fileSize)) {
                break;
            }
            int read = infoStream.read(buffer, 0, buffer.length);
            // The last frame may be short; its gain below averages only over the samples actually
            // read.
            if (read <= 0) break;
            if (totalFrames == frameGains.length) {
                frameOffsets = Arrays.copyOf(frameOffsets, totalFrames * 2);
                frameLens = Arrays.copyOf(frameLens, totalFrames * 2);
                frameGains = Arrays.copyOf(frameGains, totalFrames * 2);
            }
            long sum = 0;
            for (int i = 0; i < read; i++) sum += buffer[i] * buffer[i];
            // The gain is the RMS of the frame's samples divided by 128, capped at 255. Example:
            // an RMS of 12800 gives 100, and full scale (32767) gives 255.
            frameGains[totalFrames] = (int) Math.min(255, Math.sqrt((double) sum / read) / 128);
            // Offsets are estimates from offsetOf, and each length is the gap to the next
            // estimate, so offset plus length always equals the next offset.
            frameOffsets[totalFrames] = offsetOf(totalFrames);
            frameLens[totalFrames] = (int) (offsetOf(totalFrames + 1) - frameOffsets[totalFrames]);
            totalFrames++;
        }
        // Trimming keeps every table's length equal to getNumFrames.
        frameOffsets = Arrays.copyOf(frameOffsets, totalFrames);
        frameLens = Arrays.copyOf(frameLens, totalFrames);
        frameGains = Arrays.copyOf(frameGains, totalFrames);
        return totalFrames;
    }

    /** The byte offset where a frame is taken to start. */
    private long offsetOf(int frame) {
        if (totalSamples <= 0) return 0;
        // Frames are placed over the bytes in proportion to sample position. Example: with
        // 1,024,000 samples in a 2,000,000-byte file, frame 500 is at byte 1,000,000; frames past
        // the end clamp to the file size.
        return Math.min(fileSize, (long) ((double) frame * SAMPLES_PER_FRAME / totalSamples * fileSize));
    }

    /** The granule position of the file's last page: its length in samples per channel. */
    private static long lastGranule(File file) throws IOException {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            // Only the last 64 KiB are searched, so the final page header must start inside that
            // range.
            int tail = (int) Math.min(in.length(), 65536);
            byte[] data = new byte[tail];
            in.seek(in.length() - tail);
            in.readFully(data);
            // The scan runs backward from the last spot where a 14-byte header prefix still fits,
            // so the first "OggS" found belongs to the last page.
            for (int i = tail - 14; i >= 0; i--) {
                if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
                    long granule = 0;
                    // Bytes 6 to 13 of a page header hold the granule position in little-endian
                    // order; the loop builds it from the high byte down.
                    for (int b = 13; b >= 6; b--) granule = (granule << 8) | (data[i + b] & 0xff);
                    return granule;
                }
            }
            // A tail with no page header gives 0, which makes the frame estimate and the bit rate
            // 0.
            return 0;
        } finally {
            in.close();
        }
    }

    @Override
    public int getNumFrames() {
        return totalFrames;
    }

    @Override
    public int estimateNumFrames() {
        // Ceiling division: 1,000,001 samples give 977 frames. The result is never less than the
        // frames already scanned.
        return Math.max(totalFrames, (int) ((totalSamples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME));
    }

    @Override
    public long[] getFrameOffsets() {
        return frameOffsets;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    @Override
    public int[] getFrameLens() {
        return frameLens;
    }

    @Override
    public int[] getFrameGains() {
        return frameGains;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int getAvgBitRateKbps() {
        if (totalSamples <= 0 || sampleRate <= 0) return 0;
        // Bits divided by seconds (totalSamples / sampleRate), in thousands. Example: 2,000,000
        // bytes and 4,410,000 samples at 44100 Hz (100 s) give 160 kbps; multiplying before
        // dividing keeps the integer division precise.
        return (int) (fileSize * 8 * sampleRate / totalSamples / 1000);
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public String getFileExtension() {
        return "OGG";
    }

    @Override
    public boolean supportsFastSeek() {
        return false;
    }

    @Override
    public boolean isWriteSupported() {
        return false;
    }

    @Override
    public int readSamples(short[] buffer, long offset, int numSamples) {
        try {
            // offset is the write position in buffer, not a file position; samples come from
            // wherever the playback decoder stands. The count is in interleaved shorts, fewer than
            // asked at the end and 0 on a decode error.
            if (sampleStream == null) sampleStream = new VorbisStream(mFile);
            return sampleStream.read(buffer, (int) offset, numSamples);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public void seekTo(int msec) {
        try {
            if (sampleStream != null) sampleStream.close();
            sampleStream = new VorbisStream(mFile);
            // Example: 1500 ms at 44100 Hz in stereo skips 66150 * 2 = 132300 samples, and all of
            // them are decoded, so seeking far into a file takes longer.
            sampleStream.skip((long) msec * sampleRate / 1000 * channels);
        } catch (IOException e) {
            // After a failed seek, the next readSamples opens a fresh decoder at the start of the
            // file.
            sampleStream = null;
        }
    }

    @Override
    public long getFrameOffset(int frame) {
        // Frames outside the scanned range clamp to 0 and to the file size.
        if (frame <= 0) return 0;
        if (frame >= totalFrames) return fileSize;
        return frameOffsets[frame];
    }

    @Override
    public int getFrameForOffset(long offset) {
        int frame = Arrays.binarySearch(frameOffsets, 0, totalFrames, offset);
        // A miss returns -(insertion point) - 1, and -frame - 2 turns that into the frame whose
        // offset comes just before. Example: offsets {0, 2000, 4000} and offset 3000 give -3,
        // which becomes frame 1.
        if (frame < 0) frame = Math.max(0, -frame - 2);
        return frame;
    }

    @Override
    public boolean hasFrameGains() {
        return true;
    }

    @Override
    public boolean loadFromCache(WaveformCache cache) {
        // An empty cache is refused and the current tables stay as they were; this check also
        // keeps frameOffsets[0] below in range.
        if (cache.numFrames <= 0) return false;
        totalFrames = cache.numFrames;
        frameGains = cache.frameGains;
        frameLens = cache.frameLens;
        frameOffsets = new long[totalFrames];
        frameOffsets[0] = cache.offset;
        // Offsets are rebuilt as a running sum of the cached lengths, starting from the cached
        // first offset.
        for (int i = 1; i < totalFrames; i++) frameOffsets[i] = frameOffsets[i - 1] + frameLens[i - 1];
        return true;
    }

    @Override
    public void close() {
        if (infoStream != null) infoStream.close();
        if (sampleStream != null) sampleStream.close();
    }

    @Override
    public void writeFile(File outputFile, int startFrame, int numFrames) {
        throw new UnsupportedOperationException("Ogg frames can't be written without an encoder");
    }

    /** Interleaved 16-bit samples of one Vorbis stream, decoded as they are read. */
    private static class VorbisStream {
        final Info info = new Info();
        private final InputStream in;
        private final SyncState sync = new SyncState();
        private final StreamState stream = new StreamState();
        private final Page page = new Page();
        private final Packet packet = new Packet();
        private final DspState dsp = new DspState();
        private final Block block = new Block(dsp);
        /**
         * JOrbis fills pcm[0] with one float array per channel and pcmIndex with the position
         * where each channel's new samples begin.
         */
        private final float[][][] pcm = new float[1][][];
        private int[] pcmIndex;
        /**
         * Decoded samples not yet handed out, interleaved; pendingPos..pendingLen is the unread
         * part, and the array only ever grows.
         */
        private short[] pending = new short[0];
        private int pendingPos;
        private int pendingLen;
        /**
         * Set once a page flagged as end of stream is read; no pages are fetched after that.
         */
        private boolean endOfStream;

        VorbisStream(File file) throws IOException {
            in = new FileInputStream(file);
            sync.init();
            Comment comment = new Comment();
            info.init();
            comment.init();
            // The first page starts the logical stream, and its serial number ties later pages to
            // it; its first packet must be the Vorbis identification header.
            if (!nextPage()) throw new IOException("Not an Ogg file: " + file);
            stream.init(page.serialno());
            stream.pagein(page);
            if (stream.packetout(packet) != 1 || info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("Not an Ogg Vorbis file: " + file);
            }
            int headers = 1;
            // Vorbis has three header packets (identification, comment and setup); more pages are
            // pulled in until all three are read, before any audio is decoded.
            while (headers < 3) {
                int result = stream.packetout(packet);
                if (result == 1) {
                    if (info.synthesis_headerin(comment, packet) < 0) throw new IOException("Bad Vorbis header");
                    headers++;
                } else if (!nextPage()) {
                    throw new IOException("Truncated Vorbis headers: " + file);
                } else {
                    stream.pagein(page);
                }
            }
            // synthesis_init needs the complete header set, so it runs only after the loop.
            dsp.synthesis_init(info);
            block.init(dsp);
            pcmIndex = new int[info.channels];
        }

        private boolean nextPage() throws IOException {
            while (true) {
                // pageout returns 1 once the sync buffer holds a whole page; otherwise 4096 more
                // bytes are fed in, and end of file returns false.
                int result = sync.pageout(page);
                if (result == 1) return true;
                int index = sync.buffer(4096);
                int bytes = in.read(sync.data, index, 4096);
                if (bytes <= 0) return false;
                sync.wrote(bytes);
            }
        }

        /** Decodes packets until samples are pending or the stream ends. */
        private boolean fill() throws IOException {
            while (pendingPos >= pendingLen) {
                int samples = dsp.synthesis_pcmout(pcm, pcmIndex);
                if (samples > 0) {
                    int channels = info.channels;
                    if (pending.length < samples * channels) pending = new short[samples * channels];
                    for (int c = 0; c < channels; c++) {
                        float[] channel = pcm[0][c];
                        for (int i = 0; i < samples; i++) {
                            // Floats in -1..1 are scaled to 16 bits and clamped, so 0.5 gives
                            // 16383; channel c of sample i goes to i * channels + c.
                            int value = (int) (channel[pcmIndex[c] + i] * 32767);
                            pending[i * channels + c] = (short) Math.max(-32768, Math.min(32767, value));
                        }
                    }
                    // synthesis_read marks these samples as taken, so the next pcmout returns new
                    // ones.
                    dsp.synthesis_read(samples);
                    pendingPos = 0;
                    pendingLen = samples * channels;
                    return true;
                }
                // 1 is a packet to decode and 0 means another page is needed; any other result,
                // such as a gap in the data, loops on to the next packet.
                int result = stream.packetout(packet);
                if (result == 1) {
                    // A packet that fails synthesis is skipped and produces no output.
                    if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
                } else if (result == 0) {
                    if (endOfStream || !nextPage()) return false;
                    stream.pagein(page);
                    if (page.eos() != 0) endOfStream = true;
                }
            }
            // Leaving the loop means there are pending samples left to read.
            return true;
        }

        int read(short[] buffer, int offset, int numSamples) throws IOException {
            int done = 0;
            // A read comes up short only when the stream ends; the count returned is the number of
            // samples copied.
            while (done < numSamples && fill()) {
                int count = Math.min(numSamples - done, pendingLen - pendingPos);
                System.arraycopy(pending, pendingPos, buffer, offset + done, count);
                pendingPos += count;
                done += count;
            }
            return done;
        }

        void skip(long numSamples) throws IOException {
            // Skipping decodes and then discards samples, so its cost grows with the distance
            // skipped.
            while (numSamples > 0 && fill()) {
                int count = (int) Math.min(numSamples, pendingLen - pendingPos);
                pendingPos += count;
                numSamples -= count;
            }
        }

        /**
         * Only the file input is closed.
         */
        void close() {
            try {
                in.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
