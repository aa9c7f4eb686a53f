/*
 * Finds voice segment boundaries in a decoded sound by scanning its per-frame gains for quiet
 * runs, and keeps the result in a gzip file on disk. A scan reads gains from the SoundFile and
 * derives gain levels from a histogram of the first frames (computeThresholds). It smooths and
 * scales the gains (smoothGains), then runs them through a leaky differentiator (applyDecay), so
 * that steady levels fade to zero and onsets stand out. scanBoundaries walks the decayed gains and
 * grades each quiet run with logEnergy, autocorrelation and stdDev over its quietest window. It
 * places a bound near that window's middle and merges segments that come out too short. configure
 * must run after setSoundFile and before scanning, because the frame counts it sets drive the
 * thresholds; bounds, gain range and scale factor are saved to and restored from a file named by
 * the sound's getMd5() value.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.util.Log;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class VoiceScanner {
    /**
     * Boundary frame indices; a fresh scan starts the list with 0 and ends it with an end marker,
     * and later continued scans, saveCache and getBounds reuse it.
     */
    private int[] mBounds = new int[0];

    private SoundFile soundFile;
    /**
     * Length in frames of the sliding window in findQuietestWindow and the quiet-run length at
     * which a run is first graded; configure sets it to 0.15 s, but never below 5 frames.
     */
    private int   minEpsFrames;
    /**
     * Shortest voice segment in frames; shorter segments are merged into a neighbour during a
     * scan.
     */
    private int   minVoiceFrames;
    private int   epsGain;
    /**
     * epsRms and silenceRms limit the spread of a quiet run's decayed gains; gainRms limits the
     * spread of the smoothed gains in its quietest window.
     */
    private double epsRms;
    private double gainRms;
    private double silenceRms;
    /**
     * Configured pause length in frames; scanBoundaries copies it to mEpsFrames as the run length
     * that counts as a full pause.
     */
    private int   silenceFrames;
    /**
     * One second in frames; a quiet run this long sets longSilence, which keeps the following
     * bound from being treated as removable.
     */
    private int   longSilenceFrames;
    private int   thresholdGain;
    /**
     * Lowest and highest histogram levels on the 0..255 scale, saved with the cache.
     */
    private double minGain, maxGain;
    /**
     * Maps raw gains to 0..255. It is set by computeThresholds or restoreFromCache, and
     * smoothGains multiplies by it, so one of these must run before gains are smoothed.
     */
    private double scaleFactor;
    /**
     * Decay factor per frame in applyDecay: a steady level falls to about half after 11 frames
     * (0.94^11 is about 0.506).
     */
    private double mAlpha = 0.94;
    /**
     * Decayed gains from the last scan or getFrameGains; a continued scan copies them instead of
     * recomputing the older frames. reset sets this to null.
     */
    private int[] frameGains = new int[0];
    private Context mContext;
    /**
     * Assigned only from restoreFromCache in a fresh scan, and cleared by reset and clearCache.
     */
    private boolean scanned = false;

    public VoiceScanner(Context context) {
        mContext = context;
    }

    /**
     * With reset false, the old bounds and decayed gains stay, so a later continued scan resumes
     * from them.
     */
    public void setSoundFile(SoundFile soundFile, boolean reset) {
        this.soundFile = soundFile;
        if (reset) {
            reset();
        }
    }

    /**
     * frameGains becomes null rather than empty; getFrameGains and applyDecay both test for null.
     */
    public void reset() {
        mBounds = new int[0];
        scanned = false;
        frameGains = null;
    }

    public boolean isScanned() {
        return scanned;
    }

    /**
     * Needs soundFile set, since every length is converted with secondsToFrames; always returns
     * true. The epsGain of 3 set here is replaced by computeThresholds at the next fresh scan.
     */
    public boolean configure(int silenceInMilli, int minVoiceInMilli) {
        epsGain = 3;
        silenceFrames = soundFile.secondsToFrames((float )silenceInMilli/1000);
        Log.d("VoiceScanner", "silenceMs = " + silenceInMilli + ", silenceFrame (epsFrames) = " + silenceFrames);
        Log.d("VoiceScanner", "mEpsGain = " + epsGain);

        epsRms = 0.5;
        silenceRms = 0.5;
        gainRms = 1.20;
        minEpsFrames = soundFile.secondsToFrames(0.15);       // avoid too short eps frames
        minVoiceFrames = soundFile.secondsToFrames((float )minVoiceInMilli/1000);
        Log.d("VoiceScanner", "minVoiceFrames = " + minVoiceFrames);
        Log.d("VoiceScanner", "minEpsFrames = " + minEpsFrames);
        // A floor of five frames keeps at least five values in each graded run and sliding window,
        // so the n - 1 divisor in the standard deviations stays above zero.
        if (minEpsFrames < 5)
            minEpsFrames = 5;                   // avoid too short eps frames
        longSilenceFrames   = soundFile.secondsToFrames(1.0);         // 1.0sec
        return true;
    }

    /**
     * Derives the gain scale and three percentile levels from at most the first 3000 frames, all
     * on a 0..255 scale. The three walks share i and n, so the levels can only rise: minGain <=
     * epsGain <= thresholdGain. Example with nn = 3000: the walks stop once 150, 300 and 600
     * frames have been counted.
     */
    private void computeThresholds(int numFrames, int[] frameGains) {
        int[] gainsWork = new int[numFrames];
        int[] gainHist = new int[256];
        int   gain;

        double maxgain = 0;
        double mingain = 0;
        double scale = 1;
        int nn, i;
        int n;

        nn = (numFrames <= 3000)? numFrames : 3000;
        for (i = 0; i < nn; i++) {
            if (frameGains[i] > maxgain)
                maxgain = frameGains[i];        // nonscaled
        }
        // Example: a peak of 510 gives scale 0.5, so gains map into 0..255; a peak at or below 255
        // leaves gains unscaled.
        if (maxgain > 255)
            scale = 255.0 / maxgain;
        else
            scale = 1.0;

        maxgain = 0;
        for (i = 0; i < nn; i++) {
            gain = (int )(frameGains[i] * scale);
            // Clamping keeps every gain a valid index into the 256-bucket histogram.
            if (gain < 0) {
                gain = 0;
            } else if (gain > 255) {
                gain = 255;
            }

            if (gain > maxgain)
                maxgain = gain;
            gainHist[gain]++;
        }

        // Walk the cumulative histogram: the gain level below which 5% of the frames lie
        n = 0;
        i = 0;
        // i stops one past the bucket that crossed the mark and is capped at 255. Example: if
        // bucket 0 alone holds 200 of 3000 frames, the walk adds it and stops with i = 1, so
        // minGain is 1.
        while (i < 255 && n < nn / 20) {
            n += gainHist[i];
            i++;
        }
        mingain = i;

        minGain = mingain;
        maxGain = maxgain;
        scaleFactor = scale;

        // epsilon gain: level below which 10% of the frames lie
        while (i < 255 && n < nn / 10) {
            n += gainHist[i];
            i++;
        }
        epsGain = i;

        // threshold gain: level below which 20% of the frames lie
        while (i < 255 && n < nn / 5) {
            n += gainHist[i];
            i++;
        }
        thresholdGain = i;

        Log.d("HF", "calced mThresholdGain = " + thresholdGain);
        Log.d("HF", "calced mEpsGain = " + epsGain);
        Log.d("HF", "mMinGain = " + minGain);
        Log.d("HF", "mMaxGain = " + maxGain);
        Log.d("HF", "mScaleFactor = " + scaleFactor);
    }

    /**
     * Runs a first-order leaky differentiator: each output is alpha times the previous output plus
     * the change in input, so a step in gain gives a spike that fades by alpha per frame. Example
     * with alpha 0.94 and a steady input of 100: outputs are 94, 88.36, 83.06 and so on toward 0.
     * Negative outputs are stored as 0, but the unclamped value carries into the next step. When
     * continuing, the stored decayed gains are copied to the front and only newer frames are
     * computed, so numFrames must be at least their length.
     */
    private int[] applyDecay(int numFrames, int[] frameGains, double alpha, boolean isContinue) {
        int[] scaledGains = new int[numFrames];
        int redFrameGain = 0;
        int i_start = 1;
        double newGain, prevGain;

        if (isContinue && this.frameGains != null && this.frameGains.length > 0) {
            // processing frame gains continued.
            for( int i = 0 ; i < this.frameGains.length ; i++) {
                scaledGains[i] = this.frameGains[i];
            }
            redFrameGain = this.frameGains.length - 1;
        }

        if (isContinue && this.frameGains != null && this.frameGains.length > 0) {
            i_start = this.frameGains.length;
            // Resumes from the last stored output, which was clamped at 0.
            prevGain = scaledGains[i_start - 1];
        } else {
            i_start = 1;
            // The first frame is measured against minGain, the level below which 5% of the frames
            // lie.
            scaledGains[0] = (int )(frameGains[0] - minGain);
            if (scaledGains[0] < 0) scaledGains[0] = 0;
            prevGain = frameGains[0];
        }

        // Differentiate and leak the gains with the decay factor alpha.
        for (int i = i_start; i < numFrames; i++) {
            newGain = (frameGains[i] + prevGain - frameGains[i-1])*alpha;
            scaledGains[i] = (newGain < 0)? 0 : (int )newGain;
            prevGain = newGain;
        }
        return scaledGains;
    }

    /**
     * Returns the stored decayed gains when there are at least two, otherwise computes them
     * afresh; null for a sound with no frames. The scaling uses scaleFactor, so computeThresholds
     * or restoreFromCache must have run first.
     */
    public int[] getFrameGains() {

        if (frameGains != null && frameGains.length > 1)
            return frameGains;

        int numFrames = soundFile.getNumFrames();
        if (numFrames == 0)
            return null;

        int[] frameGain = soundFile.getFrameGains();       // get gains from soundFile
        int[] scaledGains = smoothGains(numFrames, frameGain);
        frameGains = applyDecay(numFrames, scaledGains, mAlpha, false);
        return frameGains;
    }

    /**
     * Slides a window of minEpsFrames (or the whole list if that is shorter) over frames, updating
     * the sum of squares incrementally, and finds the start with the lowest log energy; ties keep
     * the earliest. It then replaces the list's contents with that window plus any directly
     * following frames at the list's minimum gain, and returns the window's start offset. Callers
     * rely on this in-place change: later energy, correlation and spread measures, and the size
     * used to place a bound, see only the window. The list must not be empty.
     */
    private int findQuietestWindow(List<Integer> frames) {
        int[] gainHist = new int[256];
        int   gain;

        double sum = 0.0;
        double minsum = 0;
        int min = 255;
        int minStart = 0;

        for (int i = 0; i < frames.size(); i++) {
            gain = (int )frames.get(i);
            sum += gain;
            if (gain > 255) {
                gain = 255;
            } else if (gain < 0) {
                gain = 0;
            }
            if (min > gain) min = gain;
            gainHist[gain]++;
        }

        double mean = sum/frames.size();

        // compute min log energy
        List<Integer> silenceFrames = new ArrayList();      // keep silence frame window
        List<Double> tmpsquares = new ArrayList();
        int windowSize = minEpsFrames;
        if (windowSize > frames.size())
            windowSize = frames.size();

        sum = 0.0;
        for (int i = 0; i < windowSize; i++) {
            int x = (int )frames.get(i);
            double tmp = x * x;
            sum += tmp;
            silenceFrames.add(x);
            tmpsquares.add(tmp);
        }
        minsum = Math.log10(sum/windowSize + 0.00001) * 10;     // log energy, 0.00001 prevent calc log(0.0)
        // Example: a window of 5 over 12 frames; when frame 5 enters, opt becomes 6 and the
        // candidate start is 6 - 5 = 1, covering frames 1..5.
        int opt = windowSize, minopt = 0;
        while (opt < frames.size()) {
            double oldtmp = 0;
            double tmp = 0;
            int x1 = (int )silenceFrames.get(0);
            oldtmp = tmpsquares.get(0);
            int x = (int )frames.get(opt);
            tmp = x * x;
            silenceFrames.remove(0);
            tmpsquares.remove(0);
            silenceFrames.add(x);
            tmpsquares.add(tmp);

            sum += tmp - oldtmp;    // dynamic update silence power
            double sum1 = Math.log10(sum/windowSize + 0.00001) * 10;  // log energy, 0.00001 prevent calc log(0.0)
            opt++;
            if (minsum > sum1) {
                minsum = sum1;
                minopt = opt - windowSize;
            }
        }
        minStart = minopt;

        // Keep the quietest window and extend it while the gain stays at the minimum.
        silenceFrames.clear();
        for (int i = minStart; i < minStart + windowSize; i++) {
            silenceFrames.add(frames.get(i));
        }
        // Extension stops at the first frame louder than the list's minimum gain (taken after
        // clamping to 0..255).
        for (int i = minStart + windowSize; i < frames.size(); i++) {
            gain = (int )frames.get(i);
            if (gain <= min) {
                silenceFrames.add(gain);
            } else {
                break;
            }
        }
        frames.clear();
        for (int i = 0; i < silenceFrames.size(); i++) {
            frames.add(silenceFrames.get(i));
        }
        return minStart;
    }

    /**
     * Sample standard deviation with divisor n - 1, so it needs at least two values.
     */
    private double stdDev(List<Integer> frames) {
        double sum = 0.0, mean, squaresum = 0.0;
        for (int i = 0; i < frames.size(); i++)
            sum += (double )((int )frames.get(i));
        mean = sum/frames.size();
        sum = 0;
        for (int i = 0; i < frames.size(); i++)
            sum += ((double )((int )frames.get(i)) - mean) * ((double )((int )frames.get(i)) - mean);
        sum = Math.sqrt(sum/(frames.size()-1));
        return sum;
    }

    /**
     * Example: a single value 3 gives 10 * log10(9.00001), about 9.54.
     */
    private double logEnergy(List<Integer> frames) {
        double sum = 0.0;
        for (int i = 0; i < frames.size(); i++) {
            double d = (double )((int )frames.get(i));
            sum += d * d;
        }
        sum = Math.log10(sum/frames.size() + 0.00001) * 10;     // dB:10logE, 0.00001 prevent calc log(0.0)
        return sum;
    }

    /**
     * Lag-one autocorrelation normalized by power: the sum of x[i-1]*x[i] over the sum of x[i]^2.
     * A flat run of n equal non-zero values gives (n - 1) / n, so five give 0.8; all zeros give 0.
     */
    private double autocorrelation(List<Integer> frames) {
        double sum = 0.0;
        double corr = 0.0;
        double y_old = 0.0;
        for (int i = 0; i < frames.size(); i++) {
            double d = (double )((int )frames.get(i));
            sum += d * d;                // power
            corr += y_old * d;           // correlation * normalization coeff
            y_old = d;
        }
        if  (sum > 0.0)
            corr = corr/sum;
        return corr;
    }

    /**
     * Three-point moving average, two-point at the ends, and unchanged for one or two frames; each
     * result is then multiplied by scaleFactor and clipped to 0..255. Example: gains 10, 20, 60
     * with scale 1 give 15, 30, 40.
     */
    public int[] smoothGains(int numFrames, int[] frameGains) {
        // Smooth the array by a moving average
        float[] smoothFrames = new float[numFrames];
        int[] scaledGains = new int[numFrames];
        final int width = 3;
        if (numFrames <= width - 1) {
            for (int i = 0; i < numFrames; i++) {
                smoothFrames[i] = frameGains[i];
            }
        } else {
            smoothFrames[0] = (frameGains[0] / 2.0f) + (frameGains[1] / 2.0f);
            for (int i = 1; i < numFrames - 1; i++) {
                smoothFrames[i] =
                        (frameGains[i - 1] / 3.0f) + (frameGains[i] / 3.0f) + (frameGains[i + 1] / 3.0f);
            }
            smoothFrames[numFrames - 1] =
                    (frameGains[numFrames - 2] / 2.0f) + (frameGains[numFrames - 1] / 2.0f);
        }

        // Compute new frame gains scaled and clipped for gain range.
        for (int i = 0; i < numFrames; i++) {
            int frameGain = (int) (smoothFrames[i] * scaleFactor);
            scaledGains[i] = (int) frameGain;
            if (frameGain < 0) {
                frameGain = 0;
            } else if (frameGain > 255) {
                frameGain = 255;
            }
            scaledGains[i] = frameGain;
        }
        return scaledGains;
    }

    /**
     * Passes isReScan false, so stored bounds are returned without scanning whenever scanned is
     * true and bounds exist.
     */
    public int[] getBounds(boolean isContinue) {
        return scanBoundaries(isContinue, false);
    }

    public int[] scanBoundaries(boolean isContinue, boolean isReScan) {

        int[] frameGain;
        int[] scaledGains;
        int numFrames = 0;
        double gainMin = 0.0;
        List<Integer> boundsList  = new ArrayList<>();

        // A fresh scan first tries the disk cache; isReScan forces a scan even when that succeeds.
        if (!isContinue) {
            scanned = restoreFromCache(mContext);
        }
        if (!isReScan && scanned && mBounds.length > 0)
            return mBounds;

        numFrames = soundFile.getNumFrames();
        if (numFrames == 0)
            return new int[0];

        frameGain = soundFile.getFrameGains();
        // A continued scan keeps the scale and levels of the earlier scan, so new frames are
        // scaled the same way as the copied ones.
        if (!isContinue) {
            computeThresholds(numFrames, frameGain);
        }

        scaledGains = smoothGains(numFrames, frameGain);

        gainMin = minGain * scaleFactor;    // rescaled gainMin
        frameGains = applyDecay(numFrames, scaledGains, mAlpha, isContinue);

        long stime = System.currentTimeMillis();

        // Without earlier bounds there is nothing to resume from, so the scan starts fresh.
        if (numFrames == 0 || mBounds.length == 0)
            isContinue = false;
        if (isContinue) {
            // keep all but the last bound and continue scanning from there
            for (int i = 0; i < mBounds.length - 1; i++) {
                boundsList.add(mBounds[i]);
            }
        } else {
            boundsList.add(0);
            // With fewer than 100 frames no search is made: the bounds are just 0 and numFrames -
            // 1.
            if (numFrames < 100) {
                boundsList.add(numFrames-1);
                mBounds = new int[boundsList.size()];
                for (int i = 0; i < boundsList.size(); i++) {
                    mBounds[i] = ((Integer )boundsList.get(i)).intValue();
                }
                return mBounds;
            }
        }

        List<Integer> runFrames = new ArrayList<>();    // decayed gains of the current silence run
        List<Integer> runScaled = new ArrayList<>();    // smoothed gains of the current silence run
        double rms = 0.0;
        int sum = 0;
        int silFrameCount = 0;
        int opt = 0;
        int lastBoundIdx = 0;
        int lastVoiceFrames = 0;
        int wasSilence = 0;
        boolean goodSilence = false;
        boolean longSilence = false;
        int mEpsFrames = silenceFrames;
        double oldLogEs = 0.0;
        // Fixed limits: a decayed gain at or below 3.0 counts as quiet, and a run is graded only
        // if its autocorrelation is at most 0.7 or its energy is below mMinLogEs.
        double mAutoCoeff = 0.7;
        double mEpsFrameGain = 3.0;
        double mSilenceLogEs0;
        double mSilenceLogEs;
        double mMinLogEs0;
        double mMinLogEs;

        // Silence levels are the log energy of one frame at epsGain, clamped to 7..10, and at
        // thresholdGain, clamped to 20..25. Example: epsGain 3 gives about 9.54, and thresholdGain
        // 10 gives 20.0.
        runScaled.add(epsGain);
        mSilenceLogEs0 = logEnergy(runScaled);
        runScaled.clear();
        mSilenceLogEs = (mSilenceLogEs0 > 10)? 10.0 : (mSilenceLogEs0 < 7)? 7.0 : mSilenceLogEs0;
        runScaled.add(thresholdGain);
        mMinLogEs0 = logEnergy(runScaled);
        runScaled.clear();
        mMinLogEs = (mMinLogEs0 > 25)? 25.0 : (mMinLogEs0 < 20)? 20.0 : mMinLogEs0;

        if (isContinue) {
            opt = boundsList.get(boundsList.size() - 1);
        }

        Log.d("VoiceScanner", "XXX mMinVoiceFrames = " + minVoiceFrames);
        Log.d("VoiceScanner", "XXX mMinLogEs = " + mMinLogEs);
        Log.d("VoiceScanner", "XXX mSilenceLogEs = " + mSilenceLogEs);
        Log.d("VoiceScanner", "XXX mEpsGain = " + epsGain);
        Log.d("VoiceScanner", "XXX mThresholdGain = " + thresholdGain);
        Log.d("VoiceScanner", "XXX mEpsFrameGain = " + mEpsFrameGain);
        Log.d("VoiceScanner", "XXX mMinEpsFrames = " + minEpsFrames);
        Log.d("VoiceScanner", "XXX mEpsFrames (silenceFrames) = " + silenceFrames);
        Log.d("VoiceScanner", "XXX mGainRms = " + gainRms);
        Log.d("VoiceScanner", "XXX mEpsRms = " + epsRms);

        // skip beginning silence
        for ( ; opt < numFrames && frameGains[opt] <= mEpsFrameGain; opt++) {
        }

        double mean = 0.0;
        int silenceOffset;
        // The pre-increment steps past the first loud frame found above, which would only clear
        // the still-empty run. If the skip reached the end, the loop never runs and the end marker
        // is numFrames - 1.
        while (++opt < numFrames) {
            double logEs;
            double autoCorr;
            // A quiet frame by decayed gain. A run already marked good absorbs frames within mean
            // ± rms without being graded again.
            if (frameGains[opt] <= mEpsFrameGain) {
                if (goodSilence && frameGains[opt] <= mean + rms && frameGains[opt] >= mean - rms) {
                    runFrames.add(frameGains[opt]);
                    runScaled.add(scaledGains[opt]);
                    sum += frameGains[opt];
                    silFrameCount++;
                    continue;
                }
                runFrames.add(frameGains[opt]);
                runScaled.add(scaledGains[opt]);
                sum += frameGains[opt];
                silFrameCount++;

                if (silFrameCount >= minEpsFrames) {
                    // sum and silFrameCount are both int, so mean is the truncated integer mean.
                    mean = sum / silFrameCount;
                    rms = 0.0;
                    for (int i = 0; i < runFrames.size(); i++)
                        rms += ((double )((int )runFrames.get(i)) - mean) * ((double )((int )runFrames.get(i)) - mean);
                    rms = Math.sqrt(rms/(silFrameCount-1));     // std deviation
                    autocorrelation(runScaled);

                    // A run whose decayed gains barely vary becomes good silence and is grown
                    // backwards over earlier frames in the same band; frame 0 is never added.
                    // Grading then waits for a quiet frame outside the band or for a loud frame.
                    if (!goodSilence && rms <= silenceRms) {
                        goodSilence = true;
                        // extend the silence run backwards while gains stay within mean +- rms
                        for (int i = opt - silFrameCount; i > 0; i--) {
                            if (frameGains[i] < mean-rms || frameGains[i] > mean+rms)
                                break;
                            runFrames.add(0, frameGains[i]);
                            runScaled.add(0, scaledGains[i]);
                            sum += frameGains[i];
                            silFrameCount++;
                        }
                        continue;
                    }
                    // A good run that still varies little keeps growing without a bound.
                    if (rms <= epsRms) {
                        goodSilence = true;
                        continue;
                    }
                    stdDev(runScaled);
                    // runScaled is cut down to its quietest window here, so logEs, autoCorr and
                    // gainStd describe only that window.
                    silenceOffset = findQuietestWindow(runScaled); // find the quietest log energy window
                    logEs = logEnergy(runScaled);
                    autoCorr = autocorrelation(runScaled);
                    double gainStd = stdDev(runScaled);
                    int isSilence = 0;              // 0: non-silence, 1..4: increasingly strict silence
                    // voiceFrames counts from the last bound to the start of the quiet window, and
                    // idx lies near the window's middle. Example: opt 200, a 20-frame run, offset
                    // 4, an 8-frame window and last bound 100 give voiceFrames 85 and idx 188.
                    int voiceFrames = opt - lastBoundIdx - silFrameCount + silenceOffset + 1;
                    int idx = opt - silFrameCount + silenceOffset + runScaled.size() / 2;
                    // Level 4 needs a steady, good run at least mEpsFrames long below
                    // mSilenceLogEs, and level 3 needs a run of at least 85% of mEpsFrames below
                    // it. Levels 2 and 1 allow up to 1.2 times mSilenceLogEs if the voice since
                    // the last bound is at least 80% of minVoiceFrames; level 2 is chosen when the
                    // window is steady.
                    if (autoCorr <= mAutoCoeff || logEs <= mMinLogEs) {
                        if (gainStd <= gainRms && goodSilence && silFrameCount >= mEpsFrames && logEs <= mSilenceLogEs) {
                            isSilence = 4;
                        } else if ((float )silFrameCount / mEpsFrames >= 0.85 && logEs <= mSilenceLogEs) {
                            isSilence = 3;
                        } else if (logEs / mSilenceLogEs <= 1.2 && (float )voiceFrames / minVoiceFrames >= 0.8) {
                            if (gainStd <= gainRms)
                                isSilence = 2;
                            else
                                isSilence = 1;
                        }
                    }

                    if (isSilence > 0) {
                        // Removable: the previous segment was no longer than minVoiceFrames, did
                        // not end in a long silence, and its bound was louder than both this run
                        // and the silence level.
                        boolean removable = lastVoiceFrames <= minVoiceFrames && !longSilence
                                && oldLogEs > logEs && oldLogEs > mSilenceLogEs;

                        // check Short Voice (#2)
                        double check = lastVoiceFrames * 1.0 / minVoiceFrames;
                        if (!(check > 0.0))
                            check = -check;
                        // Short means under 93% of minVoiceFrames. Before any bound,
                        // lastVoiceFrames is 0, so wasShort holds, but the start bound 0 stays
                        // because only a list with more than one entry loses its last bound.
                        boolean wasShort = check <= 0.93;
                        boolean isShort = false;
                        if (!wasShort) {
                            double check1 = voiceFrames * 1.0 / minVoiceFrames;
                            check1 = (check1 > 0.0)? check1 : -check1;
                            isShort = check1 <= 0.93;
                        }
                        if (wasShort || isShort) {
                            Log.d("VoiceScanner", "#2 condition wasShort = " + wasShort + ", isShort = " + isShort);
                        }
                        // Merge: the previous segment was short, or this one is short, quiet, and
                        // either graded stricter than the last run or lower in energy.
                        boolean merge = wasShort || (logEs < mSilenceLogEs && isShort
                                && (wasSilence < isSilence || oldLogEs > logEs));

                        // merge a too short voice segment into the next one
                        if ((merge | removable) && boundsList.size() > 1) {
                            boundsList.remove(boundsList.size() - 1);
                            voiceFrames += lastVoiceFrames;
                        }
                        // Either way a bound goes at idx; a run of at least longSilenceFrames
                        // below mSilenceLogEs also sets longSilence.
                        if (silFrameCount >= longSilenceFrames && logEs < mSilenceLogEs) {
                            longSilence = true;
                            boundsList.add(idx);
                            lastBoundIdx = idx;
                            lastVoiceFrames = voiceFrames;
                            oldLogEs = logEs;
                        } else {
                            longSilence = false;
                            if (silFrameCount >= mEpsFrames && voiceFrames > minVoiceFrames) {
                                boundsList.add(idx);
                                lastBoundIdx = idx;
                                lastVoiceFrames = voiceFrames;
                                oldLogEs = logEs;
                            } else {
                                boundsList.add(idx);
                                lastBoundIdx = idx;
                                lastVoiceFrames = voiceFrames;
                                oldLogEs = logEs;
                            }
                        }
                        wasSilence = isSilence;
                    }

                    // A graded run is discarded whether or not it produced a bound, so the next
                    // run starts empty.
                    runFrames.clear();
                    runScaled.clear();
                    silFrameCount = 0;
                    sum = 0;
                    goodSilence = false;
                    continue;
                }
                continue;
            }

            // voice frame: evaluate the silence run that just ended
            if (silFrameCount >= minEpsFrames) {
                mean = sum / silFrameCount;
                double rms1 = 0.0;
                for (int i = 0; i < runFrames.size(); i++)
                    rms1 += ((double )((int )runFrames.get(i)) - mean) * ((double )((int )runFrames.get(i)) - mean);
                rms = Math.sqrt(rms1/(silFrameCount-1));

                silenceOffset = findQuietestWindow(runScaled); // find the quietest log energy window
                logEs = logEnergy(runScaled);
                autoCorr = autocorrelation(runScaled);
                double gainStd = stdDev(runScaled);
                int isSilence = 0;
                int voiceFrames = opt - lastBoundIdx - silFrameCount + silenceOffset + 1;
                int idx = opt - silFrameCount + silenceOffset + runScaled.size() / 2;
                if ((autoCorr <= mAutoCoeff || logEs <= mMinLogEs) && rms < epsRms) {
                    if (gainStd <= gainRms && silFrameCount >= mEpsFrames && logEs <= mSilenceLogEs) {
                        isSilence = 4;
                    } else if ((float )silFrameCount / mEpsFrames >= 0.85 && logEs <= mSilenceLogEs) {
                        isSilence = 3;
                    } else if (logEs / mSilenceLogEs <= 1.2 && (float )voiceFrames / minVoiceFrames >= 0.8) {
                        if (gainStd <= gainRms)
                            isSilence = 2;
                        else
                            isSilence = 1;
                    }
                }

                if (isSilence > 0) {
                    boolean removable = lastVoiceFrames <= minVoiceFrames && !longSilence
                            && oldLogEs > logEs && oldLogEs > mSilenceLogEs;

                    // check Short Voice (#3)
                    double check = lastVoiceFrames * 1.0 / minVoiceFrames;
                    check = (check > 0.0)? check : -check;
                    boolean wasShort = check <= 0.93;
                    boolean isShort = false;
                    if (!wasShort) {
                        double check1 = voiceFrames * 1.0 / minVoiceFrames;
                        check1 = (check1 > 0.0)? check1 : -check1;
                        isShort = check1 <= 0.93;
                    }
                    if (wasShort || isShort) {
                        Log.d("VoiceScanner", "#3 condition wasShort = " + wasShort + ", isShort = " + isShort);
                    }
                    boolean merge = wasShort || (logEs < mSilenceLogEs && isShort
                            && (wasSilence < isSilence || oldLogEs > logEs));

                    if ((merge | removable) && boundsList.size() > 1) {
                        boundsList.remove(boundsList.size() - 1);
                        voiceFrames += lastVoiceFrames;
                    }
                    // Unlike the quiet-frame path, a logEs equal to mSilenceLogEs also counts as
                    // long silence here.
                    if (silFrameCount >= longSilenceFrames && logEs <= mSilenceLogEs) {
                        longSilence = true;
                        boundsList.add(idx);
                        lastBoundIdx = idx;
                        lastVoiceFrames = voiceFrames;
                        oldLogEs = logEs;
                    } else {
                        longSilence = false;
                        if (silFrameCount >= mEpsFrames && voiceFrames >= minVoiceFrames) {
                            boundsList.add(idx);
                            lastBoundIdx = idx;
                            lastVoiceFrames = voiceFrames;
                            oldLogEs = logEs;
                        } else {
                            boundsList.add(idx);
                            lastBoundIdx = idx;
                            lastVoiceFrames = voiceFrames;
                            oldLogEs = logEs;
                        }
                    }
                    wasSilence = isSilence;
                }

                runFrames.clear();
                runScaled.clear();
                silFrameCount = 0;
                sum = 0;
                goodSilence = false;
                continue;
            }

            // A run shorter than minEpsFrames that is broken by a loud frame is forgotten.
            runFrames.clear();
            runScaled.clear();
            silFrameCount = 0;
            sum = 0;
            goodSilence = false;
        } // while

        // Add one last end marker.
        if (silFrameCount > mEpsFrames) {
            silenceOffset = findQuietestWindow(runScaled);
            int voiceFrames = opt - lastBoundIdx - silFrameCount + silenceOffset + 1;
            int idx = opt - silFrameCount + silenceOffset + runScaled.size() / 2;
            if (voiceFrames < minVoiceFrames && boundsList.size() > 1) {
                boundsList.remove(boundsList.size() - 1);
            }
            boundsList.add(idx);
        } else {
            boundsList.add(numFrames - 1);
        }

        int[] newBounds = new int[boundsList.size()];
        for (int i = 0; i < boundsList.size(); i++) {
            newBounds[i] = boundsList.get(i);
        }
        mBounds = newBounds;

        long duration = System.currentTimeMillis() - stime;
        Log.d("VoiceScanner", "scanBoundary msec = " + duration + ", ");

        return mBounds;
    }

    /**
     * Stores the array as given; a continued scan resumes from it and saveCache writes it.
     */
    public void setBounds(int[] bounds) {
        mBounds = bounds;
    }

    /**
     * Builds the name from the sound's getMd5() value plus .vss.gz in the app's external cache
     * directory; returns null when there is no such value.
     */
    public File getCacheFile(Context context) {
        String szname = soundFile.getMd5();
        if (szname == null)
            return null;
        File cacheDir = context.getExternalCacheDir();
        File cacheFile = new File(cacheDir, szname + ".vss.gz");
        return cacheFile;
    }

    /**
     * Without force, an existing cache newer than the sound is left alone and false is returned.
     * Stores the bounds, their count, the gain range and the scale, but not the decayed gains or
     * levels, using Java serialization inside gzip; empty bounds are not saved.
     */
    public boolean saveCache(Context context, boolean force) {
        File cacheFile = getCacheFile(context);
        if (cacheFile == null)
            return false;

        if (!force) {
            if (cacheFile.exists() && cacheFile.lastModified() > soundFile.lastModified())
                return false;
        }
        VoiceSegmentCache gaincache = new VoiceSegmentCache();

        gaincache.bounds = mBounds;
        if (gaincache.bounds == null)
            return false;
        gaincache.number = gaincache.bounds.length;
        if (gaincache.number == 0)
            return false;
        gaincache.mingain = minGain;
        gaincache.maxgain = maxGain;
        gaincache.scalefactor = scaleFactor;

        try {
            GZIPOutputStream gzOut = new GZIPOutputStream(new FileOutputStream(cacheFile));
            ObjectOutputStream out = new ObjectOutputStream(gzOut);
            out.writeObject(gaincache);
            out.flush();
            // Closing the object stream also closes the gzip stream, which writes the gzip trailer
            // the reader needs.
            out.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads only a cache at least as new as the sound. Any failure to read deletes the file and
     * returns null, so the same file is not tried again.
     */
    public VoiceSegmentCache loadCache(Context context) {
        File cacheFile = getCacheFile(context);
        if (cacheFile == null)
            return null;

        if(cacheFile.exists() && cacheFile.lastModified() >= soundFile.lastModified()) {
            try {
                GZIPInputStream gzIn = new GZIPInputStream(new FileInputStream(cacheFile));
                // resolveClass admits only VoiceSegmentCache and int[]; any other class in the
                // stream throws InvalidClassException, which lands in the catch below.
                ObjectInputStream in = new ObjectInputStream(gzIn) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!name.equals(VoiceSegmentCache.class.getName())
                                && !name.equals(int[].class.getName())) {
                            throw new InvalidClassException(name, "Unexpected class in cache file");
                        }
                        return super.resolveClass(desc);
                    }
                };
                VoiceSegmentCache cachedata = (VoiceSegmentCache )in.readObject();
                in.close();
                return cachedata;
            } catch (Exception e) {
                e.printStackTrace();
                cacheFile.delete();
                return null;
            }
        }
        return null;
    }

    // read from cache and restore
    public boolean restoreFromCache(Context context) {
        // Rejects a cache with no count, no array or a count larger than the array, and copies
        // only the first number entries. The restored scaleFactor is what smoothGains and
        // getFrameGains then use.
        VoiceSegmentCache cachedata = loadCache(context);
        if (cachedata == null)
            return false;
        int number = cachedata.number;
        if (number <= 0)
            return false;
        if (cachedata.bounds == null)
            return false;
        if (number > cachedata.bounds.length)
            return false;
        mBounds = new int[number];
        for (int i = 0; i < cachedata.number; i++)
            mBounds[i] = cachedata.bounds[i];

        minGain = cachedata.mingain;
        maxGain = cachedata.maxgain;
        scaleFactor = cachedata.scalefactor;
        return true;
    }

    /**
     * Deletes the cache file and clears scanned; mBounds is left unchanged.
     */
    public void clearCache(Context context) {
        File cacheFile = getCacheFile(context);
        if (cacheFile == null)
            return;
        try {
            cacheFile.delete();
        } catch (Exception e) {
        }
        scanned = false;
    }
}
