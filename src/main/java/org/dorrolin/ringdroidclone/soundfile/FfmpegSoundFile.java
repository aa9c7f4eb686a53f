/*
 * Reads audio through two FfmpegDecoder instances: infoDecoder walks the stream packet by packet
 * to record each frame's byte offset, byte length and gain, and also answers the sample rate,
 * channel and bit rate getters. sampleDecoder serves sample reads and seeks for regular files; for
 * "pipe:" inputs those calls fall back to infoDecoder. The info getters dereference infoDecoder,
 * so openFile or scanFrames must run before them. Each scanFrames call resumes at the decoder's
 * current offset and appends to the three frame arrays. loadFromCache can fill those arrays
 * instead of scanning, and writing always throws.
 */
package org.dorrolin.ringdroidclone.soundfile;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class FfmpegSoundFile extends SoundFile {

    private static String TAG = "Ffmpeg";

    private long fileSize;
    private int avgBitRate;
    private FfmpegDecoder infoDecoder;  // FFmpegDecoder used for getting information of media (such as sample rate, channels and bit rate) and for scanning frames
    private FfmpegDecoder sampleDecoder;

    /**
     * Running sum of per-frame bit rates, reset only while no frames are known, so it spans every
     * scan since the first.
     */
    private int totalBitRate;
    private int totalFrames;
    private int samplesPerFrame;

    private long[] frameOffsets;    // offset array of each frame in bytes
    private int[] frameLens;        // length of each frame in bytes
    private int[] frameGains;       // gain of each frame :  the size of this array should be equal to totalFrames

    /**
     * Seeded with 255 and 0 on the first scan so that the first gain read replaces both.
     */
    private int minGain, maxGain;
    private int savedNumFrames;

    public FfmpegSoundFile() {
        frameOffsets = new long[0];
        frameLens = new int[0];
        frameGains = new int[0];
    }

    public static SoundFileFactory getFactory() {
        return new FfmpegSoundFileFactory();
    }

    @Override
    public int getNumFrames() {
        return totalFrames;
    }
    @Override
    public int estimateNumFrames() {
        // Derives the count from duration: bytes over kbps times sample rate, divided by samples
        // per frame times 125. For example, 1,000,000 bytes at 128 kbps, 44100 Hz and 1152 samples
        // per frame gives 1e6 / 128 * 44100 / 144000, which is about 2392 frames.
        int estimated = (int)((fileSize * 1.0 / getAvgBitRateKbps() * getSampleRate()) / (getSamplesPerFrame() * 1000.0 / 8.0));
        Log.d(TAG, "getAvgBitRateKbps = " + getAvgBitRateKbps());
        Log.d(TAG, "estimated = " + estimated + ", numFrames = " + totalFrames);
        // The larger of the estimate and the counted frames is returned, so a partial scan still
        // reports a full-length figure.
        if(estimated > totalFrames)
            return estimated;
        return totalFrames;
    }
    @Override
    public long[] getFrameOffsets() {
        return frameOffsets;
    }
    @Override
    public int getSamplesPerFrame() {
        // Fetched lazily while still 0, so a value is available before any scan; scanFrames
        // overwrites it at its end.
        if(infoDecoder != null && samplesPerFrame == 0) {
            samplesPerFrame = infoDecoder.getSamplesPerFrame();
        }
        return samplesPerFrame;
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
        return (int)(infoDecoder.getBitRate() / 1000.0f);
    }
    @Override
    public int getSampleRate() {
        return infoDecoder.getSampleRate();
    }
    @Override
    public int getChannels() {
        return infoDecoder.getNumChannels();
    }
    @Override
    public String getFileExtension() {
        // A dot at index 0 does not count, so ".ogg" yields "MP4" while "song.m4a" yields "M4A".
        int pos = mFile.getName().lastIndexOf(".");
        if(pos > 0)
            return mFile.getName().substring(pos + 1).toUpperCase();
        return "MP4";
    }
    @Override
    public boolean supportsFastSeek() {
        return true;
    }

    @Override
    public int readSamples(short[] buffer, long offset, int numSamples) {
        // Prefers the dedicated sample decoder, falls back to the scanning one for pipes, and
        // returns 0 samples before openFile has run.
        if (sampleDecoder != null)
            return sampleDecoder.readSamples(buffer, offset, numSamples);
        if (infoDecoder != null)
            return infoDecoder.readSamples(buffer, offset, numSamples);
        return 0;
    }
    @Override
    public long getReadOffset() {
        if(sampleDecoder != null)
            return sampleDecoder.getOffset();
        if(infoDecoder != null)
            return infoDecoder.getOffset();
        return 0;
    }
    @Override
    public void seekTo(int msec) {
        if (sampleDecoder != null)
            sampleDecoder.seekTo(msec);
        else if (infoDecoder != null)
            infoDecoder.seekTo(msec);
    }
    @Override
    public long getFrameOffset(int frame) {
        // Out-of-range frame numbers are clamped: anything at or below 0 maps to byte 0 and
        // anything past the last known frame maps to the file end.
        if (frame <= 0)
            return 0;
        if (frame >= totalFrames)
            return fileSize;
        return frameOffsets[frame];
    }

    @Override
    public int getFrameForOffset(long offset) {
        // The exact end of the file maps to the estimated frame count rather than to a search
        // result.
        if(offset == fileSize)
            return estimateNumFrames();
        // Needs frameOffsets in ascending order. On a miss, the insertion point is used. With
        // offsets {0, 417, 834}, offset 500 gives frame 2, and offset 900 gives 3, which is pulled
        // back to the last index, 2.
        int frame = Arrays.binarySearch(frameOffsets, offset);
        if (frame < 0) {
            frame = -frame - 1;
            if(frame == frameOffsets.length)
                frame--;
        }
        return frame;
    }

    public void openFile(File inputFile) {
        // Pipe inputs are passed to the decoder by bare name; other files are passed by absolute
        // path.
        boolean isPipe = inputFile.getName().startsWith("pipe:");
        String inputname = isPipe ? inputFile.getName() : inputFile.getAbsolutePath();
        if(infoDecoder == null) {
            infoDecoder = new FfmpegDecoder(inputname);
            if(!isPipe) {
                // a separate decoder serves sample reads; pipes get none
                sampleDecoder = new FfmpegDecoder(inputname);
            }
            // Keeps a size set earlier and only measures the file when none is known.
            if(fileSize == 0)
                fileSize = inputFile.length();
        }
    }

    @Override
    public void readFile(File inputFile) throws java.io.IOException {
        scanFrames(inputFile, 0, -1);
    }

    @Override
    /** Scan frames until [maxScanFrames] frames are known (-1 for no limit)
     *
     * */
    public int scanFrames(File inputFile, int startFrame, int maxScanFrames)
            throws java.io.IOException {
        super.readFile(inputFile);
        // Opening here lets scanFrames be the first call on a fresh object.
        if(infoDecoder == null)
            openFile(inputFile);
        // Accumulators reset only when no frames are known, so later calls extend the earlier
        // results instead of starting over.
        if(totalFrames == 0) {
            totalFrames = 0;
            totalBitRate = 0;
            minGain = 255;
            maxGain = 0;
            fileSize = mFile.length();
        }

        // numFrames starts at the frames already known, so maxScanFrames caps the total. With 100
        // known and a cap of 150, at most 50 more are read.
        int numFrames = totalFrames;
        long pos = infoDecoder.getOffset();
        Log.d(TAG, "first getOffet() pos = " + pos);
        int frameLen;
        int gain;
        ArrayList<Long> offsetList = new ArrayList<Long>();      // to build frameOffsets
        ArrayList<Integer> frameLenList = new ArrayList<Integer>();
        ArrayList<Integer> frameGainList = new ArrayList<Integer>();
        while (true) {
            if (progressListener != null) {
                // A listener returning false stops the scan early, but the frames read so far are
                // still stored.
                double fractionComplete = (double) (pos) / fileSize;
                if (!progressListener.reportProgress(fractionComplete))
                    break;
            }
            if(maxScanFrames != -1 && numFrames >= maxScanFrames)
                break;
            int ret = infoDecoder.readNextFrame();
            if(ret < 0)
                break;
            ret = infoDecoder.decodeFrame();
            // A frame that fails to decode is not recorded and pos does not move, so its bytes are
            // counted into the next recorded frame's length.
            if(ret < 0)
                continue;
            gain = infoDecoder.getFrameGain();
            if(gain < 0)
                break;

            int bitRate = infoDecoder.getBitRate();
            infoDecoder.getSampleRate();

            totalBitRate += bitRate;
            long newOffset = infoDecoder.getOffset();
            // The length is measured as the advance of the decoder's byte offset across this
            // frame.
            frameLen = (int)(newOffset - pos);

            offsetList.add(pos);
            frameLenList.add(frameLen);
            frameGainList.add(gain);

            if(gain < minGain)
                minGain = gain;
            if(gain > maxGain)
                maxGain = gain;
            pos += frameLen;
            numFrames++;
        }
        // The average is taken over all known frames, because both totalBitRate and numFrames
        // carry over from earlier scans.
        if (numFrames > 0)
            avgBitRate = totalBitRate / numFrames;
        else
            avgBitRate = 0;
        //set frame lens and gains
        int oldlen = frameGains.length;
        // The arrays are resized to the full count, the first oldlen entries are copied, and the
        // new frames are appended after them. oldlen comes from frameGains, so all three arrays
        // must share one length.
        long[] newFrameOffsets = new long[numFrames];
        int[] newFrameLens = new int[numFrames];
        int[] newFrameGains = new int[numFrames];
        for (int i = 0; i < oldlen; i++) {
            newFrameOffsets[i] = frameOffsets[i];
            newFrameLens[i] = frameLens[i];
            newFrameGains[i] = frameGains[i];
        }
        frameOffsets = newFrameOffsets;
        frameLens = newFrameLens;
        frameGains = newFrameGains;

        totalFrames = numFrames;
        savedNumFrames = numFrames;
        int pointer = oldlen;
        for(int i = 0; i < frameGainList.size(); i++) {
            frameOffsets[pointer] = offsetList.get(i).longValue();
            frameLens[pointer] = frameLenList.get(i);
            frameGains[pointer] = frameGainList.get(i);
            pointer++;
        }
        samplesPerFrame = infoDecoder.getSamplesPerFrame();
        return totalFrames;
    }
    @Override
    public boolean hasFrameGains() {
        return true;
    }
    @Override
    public boolean loadFromCache(WaveformCache cache) {
        int numFrames = cache.numFrames;
        // An empty cache leaves the current frame data untouched and reports failure.
        if (numFrames <= 0)
            return false;
        frameGains = cache.frameGains;
        frameLens = cache.frameLens;
        long[] offsets = new long[numFrames];
        offsets[0] = cache.offset;
        // Offsets are rebuilt as a running sum of frame lengths starting at the cached offset;
        // offset 0 with lengths {417, 418} gives {0, 417}.
        for (int i = 1; i < numFrames; i++) {
            offsets[i] = offsets[i - 1] + frameLens[i - 1];
        }
        frameOffsets = offsets;
        totalFrames = numFrames;
        return true;
    }

    @Override
    public void close() {
        if(infoDecoder != null)
            infoDecoder.close();
        if(sampleDecoder != null)
            sampleDecoder.close();
    }

    @Override
    public boolean isWriteSupported() {
        return false;
    }

    @Override
    public void writeFile(File outputFile, int startFrame, int numFrames) {
        // The checked IOException escapes unchecked, so callers must consult isWriteSupported
        // first.
        throw sneakyThrow(new IOException("OGG WriteFile is not supported"));
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
