/*
 * Works in three steps. onPreExecute sets a loading hint, and doInBackground parses the owner's
 * mSubtitleFile with a parser chosen by extension and stores the tracks on the owner.
 * onPostExecute restores the hint, rebuilds the subtitle view and may auto-select boundary 0.
 * Parse failures are logged and reported with a toast on the UI thread, and a null file or empty
 * result leaves the owner's subtitles untouched. A first load prefers a track whose language
 * starts with "en"; later loads append the new tracks and select the first one added.
 */
package org.dorrolin.ringdroidclone;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.InputStream;

// Loads the subtitle file and adds its tracks to the editor.
public class SubtitleLoadTask extends AsyncTask<Void, Void, Void> {

  public SubtitleLoadTask(RingdroidEditActivity owner) {
    this.owner = owner;
  }

  @Override
  protected void onPreExecute() {
    owner.mSubtitleEdit.setHint(R.string.subtitle_loading);
    super.onPreExecute();
  }

  @Override
  protected Void doInBackground(Void... params) {
    if (owner.mSubtitleFile == null)
      return null;
    org.jdaren.subtitlefile.SubtitleTrack[]tto = null;
    // The lower-cased name is used only for matching extensions; the parsers receive the original
    // name.
    String name = owner.mSubtitleFile.getName().toLowerCase();
    try {
      InputStream inputStream = new FileInputStream(owner.mSubtitleFile);
      // Detecting the encoding reads the first stream, so a fresh stream is opened so parsing
      // starts at the beginning of the file.
      String encoding = Utils.detectEncoding(inputStream);
      inputStream = new FileInputStream(owner.mSubtitleFile);
      if (name.endsWith("html") || name.endsWith("htm")) {
        org.jdaren.subtitlefile.SubtitleFormat ttff = new org.jdaren.subtitlefile.HtmlFormat();
        tto = ttff.parseFile(owner.mSubtitleFile.getName(), inputStream, encoding);
        // HTML is tried first; if its first track is not a transcript, the file is parsed again as
        // plain text from a new stream.
        if (!tto[0].transcript) {
          ttff = new org.jdaren.subtitlefile.TextFormat();
          inputStream = new FileInputStream(owner.mSubtitleFile);
          tto = ttff.parseFile(owner.mSubtitleFile.getName(), inputStream, encoding);
        }
      } else if (name.endsWith("txt")) {
        org.jdaren.subtitlefile.SubtitleFormat ttff = new org.jdaren.subtitlefile.TextFormat();
        tto = ttff.parseFile(owner.mSubtitleFile.getName(), inputStream, encoding);
      } else {
        org.jdaren.subtitlefile.SubtitleFormat ttff;
        if (name.endsWith("srt"))
          ttff = new org.jdaren.subtitlefile.SrtFormat();
        else if (name.endsWith("smi"))
          ttff = new org.jdaren.subtitlefile.SamiFormat();
        else if (name.endsWith("scc"))
          ttff = new org.jdaren.subtitlefile.SccFormat();
        else if (name.endsWith("stl"))
          ttff = new org.jdaren.subtitlefile.StlFormat();
        else if (name.endsWith("ass"))
          ttff = new org.jdaren.subtitlefile.AssFormat();
        else if (name.endsWith("lrc"))
          ttff = new org.jdaren.subtitlefile.LrcFormat();
        else if (name.endsWith("ted"))
          ttff = new org.jdaren.subtitlefile.TedFormat();
        else
          throw new Exception("Unrecognized input format");
        tto = ttff.parseFile(owner.mSubtitleFile.getName(), inputStream, encoding);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      // toasts must be shown from the UI thread
      owner.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(owner, owner.getResources().getText(R.string.subtitle_notfound), Toast.LENGTH_SHORT).show();
        }
      });
    }
    // A null or empty result returns without touching the owner's state.
    if (tto == null || tto.length == 0)
      return null;
    // Only the first track decides hasTranscript, which onPostExecute passes to the view setup.
    if (tto[0].transcript)
      hasTranscript = true;
    if (owner.mSubtitles == null) {
      owner.mSubtitles = tto;
      // With several tracks, the first whose language starts with "en" becomes the default;
      // languages ja, en-US and en give index 1.
      if (tto.length > 1) { // set default subtitle
        for (int i = 0; i < tto.length; ++i) {
          if (tto[i].language.toLowerCase().indexOf("en") == 0) {
            owner.mSubtitleIndex = i;
            break;
          }
        }
      }
      // An index left at -1, or one past the end of the new array, falls back to track 0.
      if (owner.mSubtitleIndex == -1 || owner.mSubtitleIndex > tto.length - 1)
        owner.mSubtitleIndex = 0;
      owner.mSubtitle = owner.mSubtitles[owner.mSubtitleIndex];
    } else { // existing subtitleObj non-null
      // For example, 2 existing and 3 new tracks give 5 slots: the old tracks fill 0-1, the new
      // ones fill 2-4, and index 2, the first new track, is selected.
      int sz = owner.mSubtitles.length + tto.length;
      org.jdaren.subtitlefile.SubtitleTrack[]newTto = new org.jdaren.subtitlefile.SubtitleTrack[sz];

      int i;
      for (i = 0; i < owner.mSubtitles.length; ++i)
        newTto[i] = owner.mSubtitles[i];
      // i carries on from the old length while j walks tto from 0.
      for (int j = 0; i < sz; ++i)
        newTto[i] = tto[j++];
      owner.mSubtitleIndex = owner.mSubtitles.length;
      owner.mSubtitle = newTto[owner.mSubtitleIndex];
      owner.mSubtitles = newTto;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    owner.mSubtitleEdit.setHint(R.string.subtitle_enter_transcript_or_memo);
    // This runs on the UI thread after parsing, so the view rebuild reads the tracks stored above.
    owner.setupSubtitleView(owner.mViewMode, hasTranscript);
    owner.setViewMode(owner.mViewMode);
    if (owner.mAutoSelect) {
      // Boundary 0 is selected only when prepareAutoSelect reports success.
      owner.mAutoSelected = owner.prepareAutoSelect(null);
      if (owner.mAutoSelected)
        owner.selectBoundary(0);
    }
    super.onPostExecute(result);
  }

  final RingdroidEditActivity owner;
  /**
   * Set in doInBackground and read in onPostExecute.
   */
  private boolean hasTranscript = false;
}
