/*
 * Saves the edited audio on a background thread. When all chunks are requested, each entry of the
 * editor's frame map is written as one piece, and the reported duration is the sum of the chunk
 * lengths. Otherwise, or if chunk writing throws, the single frame range is saved. A write failure
 * dismisses the progress dialog, posts an error runnable to the editor's handler and stops. On
 * success, the output is renamed in place, copied as separate documents into the editor's document
 * tree, or copied to the destination through copyToUri, and a progress runnable is then posted.
 * The thread shares the editor's sound file, progress dialog, handler, cut mode, tree URI and
 * pending file.
 */
package org.dorrolin.ringdroidclone;

import android.support.v4.provider.DocumentFile;
import android.util.Log;

import org.dorrolin.ringdroidclone.soundfile.ProgressListener;

import java.io.File;
import java.util.TreeMap;

class SaveFileThread extends Thread {
    final RingdroidEditActivity editor;
    /**
     * The duration passed in for a single-range save. It is replaced by the summed chunk lengths
     * when chunks are written.
     */
    final int duration;
    final boolean saveAllChunks;
    final File outFile;
    /**
     * Chooses the delete flag passed to writeChunks. It also decides whether the output is removed
     * or renamed in place, and whether chunk files are copied into the document tree.
     */
    final boolean deleteSource;
    /**
     * Frame range for the single-segment save. The length passed on is endFrame minus startFrame,
     * so 1000 and 1400 save 400 frames.
     */
    final int startFrame;
    final int endFrame;
    final CharSequence title;
    final String outputName;
    final File destFile;
    final String fileExtension;

    SaveFileThread(RingdroidEditActivity ed,
            int dur, boolean allChunks, File outputFile, boolean deleteSrc,
            int startPosition, int endPosition,
            CharSequence chTitle, String outName, File dstFile, String extension) {
        duration = dur;
        saveAllChunks = allChunks;
        outFile = outputFile;
        deleteSource = deleteSrc;
        startFrame = startPosition;
        endFrame = endPosition;
        title = chTitle;
        outputName = outName;
        destFile = dstFile;
        fileExtension = extension;
        editor = ed;
    }

    @Override
    public void run() {
        int myduration = duration;
        editor.mSoundFile.setProgressListener((ProgressListener) null);
        // Starting with isOK false when only a range was requested sends control straight to the
        // single-segment save below.
        boolean isOK = saveAllChunks;
        int numChunks = 1;
        if (saveAllChunks) {
            try {
                // The map's keys are chunk start frames and its values are chunk lengths in
                // frames. Being a TreeMap, its keys come out in ascending order.
                TreeMap frameMap = editor.getFrameMap();
                if (frameMap != null) {
                    int[] frameLens = new int[frameMap.size()];
                    int[] startFrames = new int[frameMap.size()];
                    numChunks = frameLens.length;
                    int total = 0;

                    // Keys are copied in ascending order so that startFrames[i] and frameLens[i]
                    // describe the same chunk.
                    Integer[] nStartFrames = (Integer[])frameMap.keySet().toArray(new Integer[0]);
                    for (int index = 0; index < frameMap.size(); index++) {
                        frameLens[index] = (Integer)frameMap.get(nStartFrames[index]);
                        startFrames[index] = nStartFrames[index];
                        double seconds;
                        seconds = editor.mWaveformView.framesToSeconds(frameLens[index]);
                        // Each chunk adds its length rounded to whole milliseconds to the reported
                        // duration; for example, 2.3 s adds 2300.
                        total += (int)(seconds * 1000 + 0.5);
                    }
                    // A direct cut is used only when the sound file supports it and the editor's
                    // cut mode is positive. Otherwise the chunks are written as segments.
                    if (editor.mSoundFile.supportsDirectCut() &&
                            editor.cutMode > 0) {
                        editor.mSoundFile.writeChunks(outFile, startFrames, frameLens, frameMap.size(), deleteSource);
                    }
                    else {
                        editor.mSoundFile.writeSegments(outFile, startFrames, frameLens, frameMap.size());
                    }
                    myduration = total;
                }
            } catch (Exception e) {
                Log.d("RingdroidEditActivity", "FAIL to write multiple chunks!");
                // A failure while writing chunks is not reported here. Instead, the single-range
                // save below runs.
                isOK = false;
            }
        }
        // Reached when only a range was requested or when chunk writing failed. numChunks returns
        // to 1, so later steps treat the output as one file.
        if (!isOK) {
            numChunks = 1;
            try {
                if (editor.mSoundFile.supportsDirectCut() &&
                        editor.cutMode > 0) {
                    editor.mSoundFile.cutAndSave(outFile, startFrame, endFrame - startFrame);
                }
                else {
                    editor.mSoundFile.saveSegment(outFile, startFrame, endFrame - startFrame);
                }
            } catch (Exception e) {
                editor.mProgressDialog.dismiss();

                // Display the error message
                CharSequence errorMessage;
                // A no-space failure gets its own message, and the exception is replaced by null
                // so that only the message goes to the error runnable. Any other failure passes
                // the exception along with a generic write error.
                if ("No space left on device".equals(e.getMessage())) {
                    errorMessage = editor.getResources().getText(R.string.no_space_error);
                    e = null;
                } else {
                    errorMessage = editor.getResources().getText(R.string.write_error);
                }
                final CharSequence finalErrorMessage = errorMessage;
                final Exception finalException = e;
                Runnable runnable = new WriteErrorRunnable(this, finalErrorMessage, finalException);
                editor.mHandler.post(runnable);
                return;
            }
        }

        try {
            new NoCancelProgressListener(this);
        }
        catch (Exception e) {
            editor.mProgressDialog.dismiss();
            // Display the error message
            CharSequence errorMessage;
            if ("No space left on device".equals(e.getMessage())) {
                errorMessage = editor.getResources().getText(R.string.no_space_error);
                e = null;
            } else {
                errorMessage = editor.getResources().getText(R.string.write_error);
            }
            final CharSequence finalErrorMessage = errorMessage;
            final Exception finalException = e;
            Runnable runnable = new WriteErrorRunnable(this, finalErrorMessage, finalException);
            editor.mHandler.post(runnable);
            return;
        }

        editor.mProgressDialog.dismiss();

        // Carries myduration, which is either the duration passed in or, after chunk writing, the
        // sum of the chunk lengths in milliseconds.
        final ProgressRunnable progressRunnable = new ProgressRunnable(this, myduration);

        // The MIME type defaults to MPEG audio. A .flac or .wav extension switches it, with case
        // ignored, so ".WAV" also matches.
        String mimeType = "audio/mpeg";
        if (fileExtension.equalsIgnoreCase(".FLAC")) {
            mimeType = "audio/flac";
        } else
        if (fileExtension.equalsIgnoreCase(".WAV")) {
            mimeType = "audio/wav";
        }

        boolean result = true;
        // When output and destination share a directory, no copy is needed. Without deleteSource,
        // an existing destination is first renamed to name plus ".backup", and the output is then
        // renamed over the destination. With deleteSource, the output file is deleted instead.
        if (outFile.getParentFile().equals(destFile.getParentFile())) {
            if (deleteSource == false) {
                if (destFile.exists()) {
                    File backupFile = new File(destFile.getAbsolutePath() + ".backup");
                    destFile.renameTo(backupFile);
                }
            }
            if ((deleteSource == true) && (outFile.exists())) {
                outFile.delete();
            } else
            if (deleteSource == false) {
                outFile.renameTo(destFile);
            }
            editor.mHandler.post(progressRunnable);
        } else {
            // Copying into the document tree happens only when chunks were written, deleteSource
            // is set and a tree URI is known. All other cases copy the single output file through
            // copyToUri.
            if ((deleteSource) && (numChunks > 1) && (editor.treeUri != null)) {
                // The base name drops the extension and, if present, the dot segment before it.
                // For example, "Song.part.mp3" becomes "song.part.mp3" with extension "mp3", spos
                // 9 and epos 4, giving "song". A plain "song.mp3" has epos -1 and falls back to
                // spos, which also gives "song".
                String targetName = outFile.getName().toLowerCase();
                String extension = targetName.substring(targetName.lastIndexOf(".") + 1);
                int spos = targetName.indexOf("." + extension);
                int epos = targetName.lastIndexOf(".", spos - 1);
                if (epos > 0) {
                    String t_name = targetName.substring(0, epos);
                    targetName = t_name;
                } else {
                    String t_name = targetName.substring(0, spos);
                    targetName = t_name;
                }
                // Chunk numbers start at 1 and are zero-padded. With 5 chunks, names run
                // "song.01.mp3" to "song.05.mp3". With 150 chunks, the digit count is 3, so the
                // format becomes "%s.%03d.%s", giving "song.001.mp3".
                String format = "%s.%02d.%s";
                if ((numChunks > 1) && (deleteSource)) {
                    // Widen the chunk number to fit the digit count
                    int number = numChunks;
                    int count = 0;
                    while (number > 0) {
                        number /= 10;
                        count++;
                    }
                    if (count > 1) {
                        format = "%s.%0" + count + "d.%s";
                    }
                }
                DocumentFile topDocument = DocumentFile.fromTreeUri(editor, editor.treeUri);
                File tmpdestPath = outFile.getParentFile();
                // Each expected chunk file is looked for beside the output. A chunk file that does
                // not exist is skipped without affecting the result.
                for (int index = 0; index < numChunks; index++) {
                    String separateName = String.format(format, targetName, index + 1, extension);
                    File separateFile = new File(tmpdestPath, separateName);
                    if (separateFile.exists()) {
                        DocumentFile newFile = topDocument.createFile(mimeType, separateName);
                        try {
                            editor.copyToDocument(separateFile, newFile.getUri());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // A chunk that could not be copied stays here, and the save fails.
                            result = false;
                            continue;
                        }
                        // Each local chunk file is deleted after it is copied.
                        separateFile.delete();
                    }
                }
                // The combined output file is deleted after the chunk copies are attempted.
                if (outFile.exists())
                    outFile.delete();
            }
            else {
                // pendingFile records the file being copied. The copy counts as successful unless
                // copyToUri returns -1.
                editor.pendingFile = outFile;
                int requestCode = 20;

                result = (editor.copyToUri(outFile, destFile, mimeType, progressRunnable, requestCode) != -1);
            }
            // The progress runnable is posted only when every copy succeeded. In the
            // same-directory branch above, it is always posted.
            if (result)
                editor.mHandler.post(progressRunnable);
        }
    }
}
