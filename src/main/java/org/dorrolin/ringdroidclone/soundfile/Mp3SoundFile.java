/*
 * Scans an MP3 with one Mpg123Decoder to record each frame's byte offset, byte length and gain,
 * and uses a second Mpg123Decoder for sample reads and seeks. Both decoders are created on the
 * first scanFrames call, which also resets the accumulators; later calls seek to startFrame and
 * append to the frame arrays. When applyFlags sets the fake-waveform flag, the first scan decodes
 * real gains and calibrates maxGain from them, and later scans estimate gains without decoding and
 * rescale them to that level. writeFile and writeSegments copy the recorded frame bytes straight
 * from the source file, without re-encoding.
 */
package org.dorrolin.ringdroidclone.soundfile;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class Mp3SoundFile extends SoundFile {

    private static String TAG = "Mpg123MP3";

    /**
     * Gates the per-frame and per-gain logging inside scanFrames.
     */
    private static boolean DEBUG = false;
    private long fileSize;
    private int channels;
    private int sampleRate;
    /**
     * Mean of the decoder's per-frame bit rates, returned unchanged by getAvgBitRateKbps and
     * treated as kbps in estimateNumFrames.
     */
    private int avgBitRate;
    private Mpg123Decoder infoDecoder;    // the decoder used for scanning frames
    private Mpg123Decoder sampleDecoder;

    private int totalBitRate;
    private int totalFrames;
    /**
     * Used until the first scan replaces it with the decoder's value.
     */
    private int samplesPerFrame = 1152;

    private long[] frameOffsets;    // offset array of each frame in bytes
    private int[] frameLens;        // length of each frame in bytes
    private int[] frameGains;       // gain of each frame :  the size of this array should be equal to totalFrames

    /**
     * The scan loop does not update these. maxGain stays 0 until a first scan with the
     * fake-waveform flag stores the calibrated histogram level, which later fake scans scale to.
     */
    private int minGain, maxGain;
    private int savedNumFrames;
    boolean useFakeWaveform = false;

    public Mp3SoundFile() {
        frameOffsets = new long[0];
        frameLens = new int[0];
        frameGains = new int[0];

    }
    public static SoundFileFactory getFactory() {
        return new Mp3SoundFileFactory();
    }

    @Override
    public int getNumFrames() {
        return totalFrames;
    }
    @Override
    public int estimateNumFrames() {
//        avgBitRate  kbps
//        fileSize    bytes
//        sampleRate  hz
        int estimated = (int)((fileSize * 1.0F / avgBitRate * sampleRate) / (samplesPerFrame * 1000 / 8));
        if(estimated > totalFrames)
            return estimated;
        else
            return totalFrames;
    }
    @Override
    public long[] getFrameOffsets() {
        return frameOffsets;
    }
    @Override
    public int getSamplesPerFrame() {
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
        return avgBitRate;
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
        return "MP3";
    }
    @Override
    public boolean supportsFastSeek() {
        return true;
    }
    @Override
    public int readSamples(short[] buffer, long offset, int numSamples) {
        // Returns 0 samples until the first scan has created the sample decoder.
        if (sampleDecoder != null)
            return sampleDecoder.readSamples(buffer, offset, numSamples);
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (sampleDecoder != null)
            sampleDecoder.seekTo(msec);
    }

    @Override
    public long getFrameOffset(int frame) {
        if (frame <= 0)
            return 0;
        if (frame >= totalFrames)
            return fileSize;
        return frameOffsets[frame];
    }

    @Override
    public int getFrameForOffset(long offset) {
        // The exact end of the file maps to the estimated count. Other offsets use the insertion
        // point of the binary search, clamped to the last frame, so frameOffsets must stay in
        // ascending order.
        if(offset == fileSize)
            return estimateNumFrames();
        int frame = Arrays.binarySearch(frameOffsets, offset);
        if (frame < 0) {
            frame = -frame - 1;
            if(frame == frameOffsets.length)
                frame--;
        }
        return frame;
    }

    @Override
    public void readFile(File inputFile)
            throws java.io.IOException {
        scanFrames(inputFile, 0, -1);
    }

    @Override
    /** Scan frames from [startFrame] until [maxScanFrames] frames are known (-1 for no limit)
     *
     * */
    public int scanFrames(File inputFile, int startFrame, int maxScanFrames)
            throws java.io.IOException {
        super.readFile(inputFile);
        // Both decoders and all accumulators are set up only on the first call; later calls keep
        // adding to them.
        if(infoDecoder == null) {
            infoDecoder = new Mpg123Decoder(inputFile.getAbsolutePath());
            sampleDecoder = new Mpg123Decoder(inputFile.getAbsolutePath());
            totalFrames = 0;
            totalBitRate = 0;
            minGain = 255;
            maxGain = 0;
            fileSize = mFile.length();
        }
        samplesPerFrame = infoDecoder.getSamplesPerFrame();
        sampleRate = infoDecoder.getSampleRate();
        boolean fakeWave = useFakeWaveform;
        int numFrames = totalFrames;
        if(numFrames == 0) {
            // Estimated gains need a calibration from real ones, so the first scan always decodes,
            // whatever the flag says.
            fakeWave = false;
        }
        //pos = offset
        int pos = infoDecoder.seekFrame(startFrame);
        Log.d(TAG, "first seekFrame() pos = " + pos);
        int frameLen;
        int gain;

        ArrayList<Integer> offsetList = new ArrayList<Integer>();      // to build frameOffsets
        ArrayList<Integer> frameLenList = new ArrayList<Integer>();
        ArrayList<Integer> frameGainList = new ArrayList<Integer>();
        // Maps a log-scale gain index to a linear factor; index 210 gives 1.0, 214 gives 2.0, and
        // index 0 is forced to 0.
        double[] pow2 = new double[256];      // table 2^((i-210)/4) for i=1..255
        pow2[0] = 0;
        for (int i = 1; i < 256; i++){
            pow2[i] = Math.pow(2, (i-210)*0.25f);
        }
        while(true) {
            if(progressListener != null) {
                double fractionComplete = (double) pos / fileSize;
                if (!progressListener.reportProgress(fractionComplete))
                    break;
            }
            // The cap counts frames already known, not just the ones read in this call.
            if(maxScanFrames != -1 && numFrames >= maxScanFrames)
                break;
            int ret = infoDecoder.readNextFrame();
            if(ret < 0)
                break;
            // The fake path estimates gain without decoding audio; the real path decodes first and
            // then reads the gain.
            if(fakeWave) {
                gain = infoDecoder.estimateFrameGain();
            }
            else {
                infoDecoder.decodeFrame();
                gain = infoDecoder.getFrameGain();
            }
            if(gain < 0)
                break;

            int bitRate = infoDecoder.getBitRate();
            infoDecoder.getSampleRate();
            channels = infoDecoder.getNumChannels();

            totalBitRate += bitRate;

            // The frame's byte length is used to advance pos, so each recorded offset is the
            // previous offset plus the previous length.
            frameLen = infoDecoder.getFrameLength();
            if(DEBUG) {
                Log.d(TAG, "pos = " + pos);
                Log.d(TAG, "frameLen = " + frameLen);
            }
            offsetList.add(pos);
            frameLenList.add(frameLen);
            frameGainList.add(gain);
            pos += frameLen;
            numFrames++;

            if(DEBUG) {
                Log.d(TAG, "Gain[" + numFrames + "] => " + gain);
            }
        }
        if (numFrames > 0) {
            avgBitRate = totalBitRate / numFrames;
        } else {
            avgBitRate = 0;
        }

        if(fakeWave) {
            // Gains index the histogram directly, so every gain must lie in 0..255.
            int[] histData = new int[256];
            int hb = 255;
            for (int i = 0; i < frameGainList.size(); i++) {
                gain = frameGainList.get(i).intValue();
                histData[gain]++;
            }
            int nbucket = 0;
            // Walks down from 255 until about 2% of frames lie above hb. With 1000 frames the
            // target is 20: if 12 sit at 255 and 10 at 254, the loop stops with hb at 253. With
            // fewer than 50 frames, the target is 0 and nothing is clipped.
            while (hb > 0 && nbucket < (frameGainList.size() / 50)) {
                nbucket += histData[hb];
                hb--;
            }
            int fbrPeak = 0;

            // Clip the gains at the histogram limit and turn them into linear values
            for (int i = 0; i < frameGainList.size(); i++) {
                gain = frameGainList.get(i).intValue();
                if (gain > hb)
                    gain = hb;
                // A clipped index of 210 becomes 100000, and 214 becomes 200000.
                gain = (int) ((1000.0 * 100.0) * pow2[gain]);
                frameGainList.set(i, gain);
                if (gain > fbrPeak) {
                    fbrPeak = gain;
                }
            }
            Log.d(TAG, "FakeWaveform maxGain = " + fbrPeak);


            // Rescales so the loudest linear value lands on the maxGain calibrated by the first
            // scan. For example, maxGain 200 with a peak of 400000 turns 200000 into 100.
            double scaleGain = (maxGain * 1.0) / (fbrPeak * 1.0);
            Log.d(TAG, "FakeWaveform scale = " + scaleGain);
            for (int i = 0; i < frameGainList.size(); i++) {
                frameGainList.set(i, (int) (1.0 * frameGainList.get(i).intValue() * scaleGain));
            }
        }
        else if(totalFrames == 0 && useFakeWaveform) {
            int[] histData = new int[256];
            maxGain = 0;
            int hb = 255;

            for (int i = 0; i < frameGainList.size(); i++) {
                gain = frameGainList.get(i).intValue();
                histData[gain]++;
            }
            int nb = 0;
            while (hb > 0 && nb < (frameGainList.size() / 50)) {
                nb += histData[hb];
                hb--;
            }
            maxGain = hb;
            Log.d(TAG, "re-calibrated mMaxGain = " + maxGain);
        }

        // The arrays are resized to the full count, old entries are copied, and new ones are
        // appended from oldlen. All three arrays must share one length.
        int oldlen = frameGains.length;
        long[] newFrameOffsets = new long[numFrames];
        int[] newFrameLens = new int[numFrames];
        int[] newFrameGains = new int[numFrames];
        for(int i = 0; i < oldlen; i++) {
            newFrameOffsets[i] = frameOffsets[i];
            newFrameLens[i] = frameLens[i];
            newFrameGains[i] = frameGains[i];
        }
        frameOffsets = newFrameOffsets;
        frameLens = newFrameLens;
        frameGains = newFrameGains;

        totalFrames = numFrames;
        savedNumFrames = totalFrames;

        int pointer = oldlen;
        for(int i = 0; i < frameGainList.size(); i++) {
            // Offsets are collected as int, so recorded byte positions are limited to the int
            // range.
            frameOffsets[pointer] = offsetList.get(i).intValue();
            frameLens[pointer] = frameLenList.get(i).intValue();
            frameGains[pointer] = frameGainList.get(i).intValue();
            pointer++;
        }

        if(DEBUG) {
            for (int i = 0; i < frameGains.length; i++) {
                Log.d(TAG, "[" + i + "] => " + frameGains[i]);
            }
        }

        return totalFrames;
    }
    @Override
    public boolean hasFrameGains() {
        return true;
    }
    @Override
    public void applyFlags(int flags) {
        // Only turns the flag on; nothing in this class turns it off.
        if((flags & SoundFile.FLAG_FAKE_WAVEFORM) == SoundFile.FLAG_FAKE_WAVEFORM) {
            useFakeWaveform = true;
        }
    }

    @Override
    public boolean loadFromCache(WaveformCache cache) {
        int numFrames = cache.numFrames;
        if (numFrames <= 0)
            return false;
        frameGains = cache.frameGains;
        frameLens = cache.frameLens;
        long[] offsets = new long[numFrames];
        // Offsets are rebuilt as a running sum of cached frame lengths starting at the cached
        // offset.
        offsets[0] = cache.offset;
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
    public void writeFile(File outputFile, int startFrame, int numFrames) {
        try {
            outputFile.createNewFile();
            FileInputStream in = new FileInputStream(mFile);
            FileOutputStream out = new FileOutputStream(outputFile);
            long pos = 0;
            int copyBufferLenMax = 0;
            // The buffer is sized to the largest frame in the range, so every frame fits in one
            // read.
            for (int i = 0; i < numFrames; i++) {
                if(frameLens[startFrame + i] > copyBufferLenMax)
                    copyBufferLenMax = frameLens[startFrame + i];
            }
            byte[] copyBuffer = new byte[copyBufferLenMax];
            for (int ii=0; ii<numFrames; ii++) {
                // j is the gap from the current stream position to the frame's offset. For frames
                // at 1000 (417 bytes) and 1417, the first skips 1000 and the second skips nothing.
                int j = (int)(frameOffsets[startFrame + ii] - pos);
                int frameLen = (int)frameLens[startFrame + ii];
                if (j > 0) {
                    in.skip(j);
                    pos += j;
                }
                in.read(copyBuffer, 0, frameLen);

                out.write(copyBuffer, 0, frameLen);
                pos += frameLen;
            }

            in.close();
            out.close();
        } catch (Throwable thrown) {
            // Any failure, including the checked IOException, is rethrown without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void writeSegments(File outputFile, int[] startFrames, int[] numFrames, int numSegments) throws IOException{
        outputFile.createNewFile();
        FileInputStream in = new FileInputStream(mFile);
        FileOutputStream out = new FileOutputStream(outputFile);
        // The stream position carries across segments and is never rewound. Segments must
        // therefore come in ascending, non-overlapping file order for each copied frame to start
        // at its recorded offset.
        long pos = 0;
        for(int s = 0; s < numSegments; s++) {
            int copyBufferLenMax = 0;
            for (int i = 0; i < numFrames[s]; i++) {
                if(frameLens[startFrames[s] + i] > copyBufferLenMax)
                    copyBufferLenMax = frameLens[startFrames[s] + i];
            }
            byte[] copyBuffer = new byte[copyBufferLenMax];
            for (int ii=0; ii<numFrames[s]; ii++) {
                int j = (int)(frameOffsets[startFrames[s] + ii] - pos);
                int frameLen = (int)frameLens[startFrames[s] + ii];
                if (j > 0) {
                    in.skip(j);
                    pos += j;
                }
                in.read(copyBuffer, 0, frameLen);
                out.write(copyBuffer, 0, frameLen);
                pos += frameLen;
            }
        }


        in.close();
        out.close();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the RuntimeException
        // return type only lets callers write "throw".
        throw (T) thrown;
    }

}
