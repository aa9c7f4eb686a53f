/*
 * Picks a reader for a media file by its extension and gives one API over the frame table and
 * decoded samples that the reader builds. The static block fills the extension tables from the
 * factories once, and create uses them to make a reader. scanFrames then fills the frame table, or
 * loadCache takes it instead from a gzipped cache that saveCache writes. Segments are saved either
 * by copying frames with writeFile or by decoding them through seekTo and readSamples into a WAV
 * file whose header is written last. Frame and time conversions all go through getSamplesPerFrame
 * and getSampleRate.
 */
package org.dorrolin.ringdroidclone.soundfile;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A media file seen as a table of frames, each with a byte offset, a length and a gain, and as a
 * stream of 16-bit samples. The subclasses read one family of formats each; the factories below
 * say which extensions each of them reads, writes back and refuses.
 */
public abstract class SoundFile {

    /**
     * Passed to applyFlags. The base applyFlags ignores every flag, so this one has an effect only
     * where a subclass overrides applyFlags.
     */
    public static final int FLAG_FAKE_WAVEFORM = 1;

    private static final String TAG = "SoundFile";

    /**
     * The order matters: the static block gives each extension to the first factory here that
     * lists it, so FfmpegSoundFile gets only the extensions the other two leave.
     */
    private static final SoundFileFactory[] sSubclassFactories = new SoundFileFactory[] {
            Mp3SoundFile.getFactory(),
            new OggSoundFileFactory(),
            FfmpegSoundFile.getFactory()
    };
    /**
     * Extensions without repeats, in the order they were first claimed; getSupportedExtensions
     * returns them as a new array.
     */
    private static final ArrayList<String> sSupportedExtensions = new ArrayList<String>();
    private static final HashMap<String, SoundFileFactory> sExtensionMap = new HashMap<String, SoundFileFactory>();
    /**
     * Writable extensions from every factory together; isWriteSupported checks a reader's own
     * extension against this set.
     */
    private static final HashSet<String> sWritableExtensions = new HashSet<String>();
    /**
     * A union over all factories, not tied to the factory that won an extension in sExtensionMap,
     * so an extension one factory refuses is refused even when another reads it.
     */
    private static final HashSet<String> sUnsupportedExtensions = new HashSet<String>();
    /**
     * Used only by isVideoFile and isMediaFile; a video extension counts as media even when no
     * factory reads it.
     */
    private static final List<String> sVideoExtensions =
            Arrays.asList("mp4", "m4v", "3gp", "mkv", "webm", "avi", "mov", "wmv", "flv");

    static {
        // A format listed by two factories goes to the first one.
        for (SoundFileFactory factory : sSubclassFactories) {
            for (String extension : factory.getSupportedExtensions()) {
                if (!sExtensionMap.containsKey(extension)) {
                    sSupportedExtensions.add(extension);
                    sExtensionMap.put(extension, factory);
                }
            }
            // Writable and refused lists are merged from every factory, including one whose
            // supported extensions were all taken earlier.
            sWritableExtensions.addAll(Arrays.asList(factory.getWritableExtensions()));
            sUnsupportedExtensions.addAll(Arrays.asList(factory.getUnsupportedExtensions()));
        }
    }

    /**
     * Null until create or readFile sets it. getMd5 and prepareFrame check for null; lastModified
     * does not.
     */
    protected File mFile;
    protected ProgressListener progressListener;

    /**
     * Makes the SoundFile that reads this path, without reading it yet; null when no factory
     * reads its extension.
     */
    public static SoundFile create(String path, ProgressListener progressListener) {
        // Both checks are needed: the map alone would still hand out a factory for an extension
        // that some factory refuses.
        SoundFileFactory factory = sExtensionMap.get(getExtension(path));
        if (factory == null || !isFilenameSupported(path)) {
            return null;
        }
        SoundFile soundFile = factory.create();
        // mFile is set directly, so unlike readFile no existence check happens here.
        soundFile.mFile = new File(path);
        soundFile.setProgressListener(progressListener);
        return soundFile;
    }

    public static String[] getSupportedExtensions() {
        return sSupportedExtensions.toArray(new String[0]);
    }

    public static boolean isFilenameSupported(String filename) {
        String extension = getExtension(filename);
        return sExtensionMap.containsKey(extension) && !sUnsupportedExtensions.contains(extension);
    }

    public static boolean isMediaFile(String filename) {
        return isFilenameSupported(filename) || isVideoFile(filename);
    }

    public static boolean isVideoFile(String filename) {
        return sVideoExtensions.contains(getExtension(filename));
    }

    private static String getExtension(String filename) {
        // Everything after the last dot, lower-cased: "Song.MP3" gives "mp3", and "notes" gives
        // the empty string.
        int dot = filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1).toLowerCase();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /** Remembers the file; the subclasses read it. */
    public void readFile(File inputFile) throws IOException {
        if (!inputFile.exists()) {
            throw new FileNotFoundException(inputFile.getAbsolutePath());
        }
        mFile = inputFile;
    }

    /**
     * Scans frames from startFrame until maxScanFrames frames are known (-1 for no limit), and
     * returns the number of frames known.
     */
    public abstract int scanFrames(File inputFile, int startFrame, int maxScanFrames) throws IOException;

    public abstract int getNumFrames();

    public abstract int estimateNumFrames();

    public abstract long[] getFrameOffsets();

    public abstract int getSamplesPerFrame();

    public abstract int[] getFrameLens();

    public abstract int[] getFrameGains();

    public abstract long getFileSize();

    public abstract int getAvgBitRateKbps();

    public abstract int getSampleRate();

    public abstract int getChannels();

    public abstract String getFileExtension();

    public abstract boolean supportsFastSeek();

    /** Reads up to numSamples interleaved samples into buffer from index offset on. */
    public abstract int readSamples(short[] buffer, long offset, int numSamples);

    public abstract void seekTo(int msec);

    public abstract long getFrameOffset(int frame);

    public abstract int getFrameForOffset(long offset);

    public abstract boolean hasFrameGains();

    public abstract boolean loadFromCache(WaveformCache cache);

    public abstract void close();

    /** Copies numFrames frames from startFrame on, as they are, into outputFile. */
    public abstract void writeFile(File outputFile, int startFrame, int numFrames);

    /** The byte offset that sample reads have reached, where the subclass knows it. */
    public long getReadOffset() {
        return 0;
    }

    public boolean isWriteSupported() {
        // Uses the reader's own extension, lower-cased, so "MP3" and "mp3" match the same entry.
        return sWritableExtensions.contains(getFileExtension().toLowerCase());
    }

    public void applyFlags(int flags) {
    }

    /** Whether a segment can be saved by copying its frames, without decoding. */
    public boolean supportsDirectCut() {
        // By default a format that can be written back can also be cut by copying frames;
        // writeChunks uses this to choose between writeFile and writeSegments.
        return isWriteSupported();
    }

    public void cutAndSave(File outputFile, int startFrame, int numFrames) {
        writeFile(outputFile, startFrame, numFrames);
    }

    /** Writes numFrames frames from startFrame on, as writeSegments writes them. */
    public void saveSegment(File outputFile, int startFrame, int numFrames) throws IOException {
        writeSegments(outputFile, new int[] { startFrame }, new int[] { numFrames }, 1);
    }

    /** Decodes the segments, one after another, into one 16-bit WAV file. */
    public void writeSegments(File outputFile, int[] startFrames, int[] numFrames, int numSegments)
            throws IOException {
        int channels = getChannels();
        RandomAccessFile out = new RandomAccessFile(outputFile, "rw");
        try {
            out.setLength(0);
            // 44 zero bytes hold the place of the WAV header, which needs the data length and so
            // is written only after all segments are in.
            out.write(new byte[44]);
            long dataBytes = 0;
            // 4096 samples per channel per read; for stereo that is 8192 shorts and 16384 bytes.
            short[] samples = new short[4096 * channels];
            byte[] bytes = new byte[samples.length * 2];
            for (int s = 0; s < numSegments; s++) {
                // seekTo takes milliseconds, so the start frame is converted with frameToPosition
                // first.
                seekTo(frameToPosition(startFrames[s]));
                // countFrames gives samples per channel, so it is multiplied by channels to count
                // interleaved shorts. For example, 10 frames of 1152 samples in stereo are 23040
                // shorts, read as 8192, 8192 and 6656.
                long remaining = (long) countFrames(startFrames[s], startFrames[s] + numFrames[s]) * channels;
                while (remaining > 0) {
                    int read = readSamples(samples, 0, (int) Math.min(samples.length, remaining));
                    // A read of zero or less ends this segment early, and the header then records
                    // only the bytes actually written.
                    if (read <= 0) break;
                    for (int i = 0; i < read; i++) {
                        // Low byte first, as WAV stores samples: the sample 0x1234 becomes 0x34
                        // then 0x12.
                        bytes[2 * i] = (byte) samples[i];
                        bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                    }
                    out.write(bytes, 0, read * 2);
                    dataBytes += read * 2;
                    remaining -= read;
                }
            }
            out.seek(0);
            out.write(wavHeader(getSampleRate(), channels, dataBytes));
        } finally {
            // Closed on every path; after an error the file keeps whatever was written, with the
            // zeroed header.
            out.close();
        }
    }

    /**
     * Writes the chunks into outputFile, or with separate, each into its own file beside it,
     * named like "name.01.ext" (more digits for 100 chunks or more).
     */
    public void writeChunks(File outputFile, int[] startFrames, int[] numFrames, int numChunks, boolean separate)
            throws IOException {
        if (!separate) {
            writeSegments(outputFile, startFrames, numFrames, numChunks);
            return;
        }
        // The name is lower-cased, so chunk files are named in lower case whatever the output
        // name's case.
        String name = outputFile.getName().toLowerCase();
        String extension = name.substring(name.lastIndexOf(".") + 1);
        int end = name.indexOf("." + extension);
        int dot = name.lastIndexOf(".", end - 1);
        // The base drops the extension and, where there is one, the dot part before it. "song.mp3"
        // gives "song" (no earlier dot, so end is used), and "song.05.mp3" also gives "song", so
        // an existing number is replaced rather than stacked.
        String base = name.substring(0, dot > 0 ? dot : end);
        // At least two digits, more for larger counts: 9 chunks give "song.01.mp3" and 150 chunks
        // give "song.001.mp3".
        String format = "%s.%0" + Math.max(2, String.valueOf(numChunks).length()) + "d.%s";
        for (int i = 0; i < numChunks; i++) {
            File chunk = new File(outputFile.getParentFile(), String.format(format, base, i + 1, extension));
            if (supportsDirectCut()) {
                writeFile(chunk, startFrames[i], numFrames[i]);
            } else {
                writeSegments(chunk, new int[] { startFrames[i] }, new int[] { numFrames[i] }, 1);
            }
        }
    }

    /**
     * Builds a 44-byte little-endian PCM WAV header. RIFF size is 36 plus the data length, and the
     * fmt chunk is 16 bytes with format 1. Byte rate is sampleRate * channels * 2 and block align
     * is channels * 2 for 16-bit samples, so 44100 Hz stereo gives 176400 and 4. Lengths are cast
     * to int to fill the format's 32-bit fields.
     */
    static byte[] wavHeader(int sampleRate, int channels, long dataBytes) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
        header.putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataBytes);
        return header.array();
    }

    /** Makes sure the frame table reaches frame, scanning on where a load stopped early. */
    public void prepareFrame(int frame) {
        // Nothing to do when the frame is already in the table or no file is set.
        if (frame < getNumFrames() || mFile == null) return;
        try {
            // Scans on from the frames already known until frame + 1 are known, so that index
            // frame exists. With 100 frames known and frame 250, this is scanFrames(file, 100,
            // 251). On an IOException the table stays as far as it got.
            scanFrames(mFile, getNumFrames(), frame + 1);
        } catch (IOException e) {
            Log.e(TAG, "prepareFrame(" + frame + ")", e);
        }
    }

    /** The time of a frame's start, in milliseconds. */
    public int frameToPosition(int frame) {
        // Multiplied as long before dividing: frame 100 of 1152 samples at 44100 Hz is 115200000 /
        // 44100 = 2612 ms.
        return (int) ((long) frame * getSamplesPerFrame() * 1000L / getSampleRate());
    }

    public int secondsToFrames(double seconds) {
        // Rounded to the nearest frame by adding 0.5: 2.5 s at 44100 Hz with 1152 samples per
        // frame is 95.7, giving 96.
        return (int) (seconds * getSampleRate() / getSamplesPerFrame() + 0.5);
    }

    /** The number of samples per channel in the frames from startFrame up to endFrame. */
    public int countFrames(int startFrame, int endFrame) {
        return (endFrame - startFrame) * getSamplesPerFrame();
    }

    /** The number of samples per channel in the whole file. */
    public int getFrameCount() {
        return countFrames(0, getNumFrames());
    }

    /** The number of samples per channel from the read position to the end. */
    public int getRemainingFrames() {
        // Maps the read offset back to a frame with getFrameForOffset. Where a subclass keeps the
        // base getReadOffset of 0, this counts from the frame that offset 0 maps to.
        return countFrames(getFrameForOffset(getReadOffset()), getNumFrames());
    }

    /** Deletes the given file. */
    public void deleteFile(File file) {
        if (!file.delete()) {
            Log.w(TAG, "could not delete " + file);
        }
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    /** The MD5 of the file's path, in hex, that names its caches; null before a file is set. */
    public String getMd5() {
        if (mFile == null) return null;
        try {
            // The path is hashed, not the contents, so a changed file keeps the same cache name;
            // loadCache detects staleness by comparing modification times instead.
            byte[] digest = MessageDigest.getInstance("MD5").digest(mFile.getAbsolutePath().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            // b & 0xff keeps bytes above 127 from printing as negative. Each byte gives two hex
            // digits, 32 in all.
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public File getCacheFile(Context context) {
        String name = getMd5();
        if (name == null) return null;
        File cacheDir = context.getExternalCacheDir();
        // Falls back to internal cache storage when external storage has no cache directory.
        if (cacheDir == null) cacheDir = context.getCacheDir();
        return new File(cacheDir, name + ".wfc.gz");
    }

    /**
     * Opens the file and takes its frame table from the cache, when a cache at least as new as
     * the file is there. A cache that can't be read is deleted.
     */
    public boolean loadCache(Context context) {
        File cacheFile = getCacheFile(context);
        // A cache older than the file is left in place but unused; saveCache later overwrites it.
        if (cacheFile == null || !cacheFile.exists() || cacheFile.lastModified() < lastModified()) {
            return false;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(cacheFile))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only WaveformCache and int[] may be resolved from the stream. Any other
                    // class name throws, and the catch below then deletes the cache.
                    if (!name.equals(WaveformCache.class.getName()) && !name.equals(int[].class.getName())) {
                        throw new InvalidClassException(name, "Unexpected class in cache file");
                    }
                    return super.resolveClass(desc);
                }
            };
            WaveformCache cache = (WaveformCache) in.readObject();
            in.close();
            // Scans only the first frame of the file before the cached table is applied through
            // loadFromCache.
            scanFrames(mFile, 0, 1);
            return loadFromCache(cache);
        } catch (Exception e) {
            Log.w(TAG, "waveform cache unreadable", e);
            // Any failure, whether in reading, scanning or loadFromCache, deletes the cache, so
            // the next loadCache returns false.
            cacheFile.delete();
            return false;
        }
    }

    public boolean saveCache(Context context) {
        File cacheFile = getCacheFile(context);
        // An empty table is not cached.
        if (cacheFile == null || getNumFrames() <= 0) return false;
        WaveformCache cache = new WaveformCache();
        cache.numFrames = getNumFrames();
        // Arrays.copyOf trims the arrays to exactly numFrames entries, so spare capacity in the
        // reader's arrays is not stored.
        cache.frameGains = Arrays.copyOf(getFrameGains(), cache.numFrames);
        cache.frameLens = Arrays.copyOf(getFrameLens(), cache.numFrames);
        // Only the first frame's byte offset is kept.
        cache.offset = getFrameOffsets()[0];
        try {
            // Overwrites any old cache. Its new modification time is what loadCache compares
            // against the sound file.
            ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(cacheFile)));
            out.writeObject(cache);
            out.close();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "waveform cache not written", e);
            return false;
        }
    }
}
