/*
 * Opens the editor on a generated WAV with a subtitle or text file beside it. It checks how the
 * loaded captions drive the caption list, the shown caption text, the next and previous buttons,
 * editing, adding and saving back to the same file. openWith writes the subtitle file before
 * opening, so the editor finds it while loading, then waits until mSubtitle is set. Other tests
 * drive the speech recognizer, a word lookup and a translation toast from the subtitle view. They
 * also check that an unreadable subtitle file leaves the loaded tracks in place.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.dorrolin.ringdroidclone.soundfile.SoundFileTest;
import org.jdaren.subtitlefile.SubtitleTrack;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Subtitles beside the media file, as the editor loads, follows, edits and saves them. */
@RunWith(RobolectricTestRunner.class)
public class EditorSubtitleTest {
    /**
     * Three captions at 0.2 to 0.8 s, 0.9 to 1.4 s and 1.5 to 1.9 s, with 100 ms gaps, so each
     * time asserted below falls inside exactly one caption.
     */
    static final String SRT = "1\n00:00:00,200 --> 00:00:00,800\none\n\n"
            + "2\n00:00:00,900 --> 00:00:01,400\ntwo\n\n"
            + "3\n00:00:01,500 --> 00:00:01,900\nthree\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes the subtitles as UTF-8 into the WAV's folder before opening. waitFor's result is not
     * checked, so a subtitle that never loads shows up as a later failure.
     */
    RingdroidEditActivity openWith(String subtitleName, String subtitles) throws Exception {
        File wav = SoundFileTest.makeWav(temp.getRoot());
        Files.write(new File(temp.getRoot(), subtitleName).toPath(), subtitles.getBytes("UTF-8"));
        RingdroidEditActivity activity = EditorTest.open(wav);
        FakeMediaStore.waitFor(() -> activity.mSubtitle != null);
        return activity;
    }

    @Test
    public void theCaptionShownFollowsPlayback() throws Exception {
        // The second caption is stretched to end at 1.960 s, which the list shows to tenths as
        // 0:02.0.
        RingdroidEditActivity activity = openWith("tone.srt", SRT.replace("00:00:01,400", "00:00:01,960"));
        assertEquals(3, activity.mSubtitle.captions.size());
        // Row 1 is the second caption; building its view directly checks the formatted end time.
        android.view.View row = activity.mCaptionAdapter.getView(1, null, activity.mListView);
        assertEquals("0:02.0", ((android.widget.TextView) row.findViewById(R.id.end)).getText().toString());
        activity.mPlayButton.performClick();
        // After 600 ms of playback the position is inside 0.2 to 0.8 s, so the first caption
        // shows. Another 600 ms reaches about 1200 ms, inside the second caption.
        EditorTest.runFor(600);
        assertEquals("one", activity.mSubtitleText.getText().toString());
        EditorTest.runFor(600);
        assertEquals("two", activity.mSubtitleText.getText().toString());
    }

    @Test
    public void nextAndPreviousJumpToTheirCaptions() throws Exception {
        RingdroidEditActivity activity = openWith("tone.srt", SRT);
        activity.findViewById(R.id.caption_next).performClick();
        assertEquals(1, activity.mListView.getCheckedItemPosition());
        // Jumping lands in the middle of the caption, (900 + 1400) / 2 = 1150 ms, within 30 ms for
        // pixel rounding.
        assertEquals(1150, EditorTest.ms(activity, activity.mPlaybackPos), 30);
        activity.findViewById(R.id.caption_next).performClick();
        assertEquals(2, activity.mListView.getCheckedItemPosition());
        // From caption 2, two presses of previous go back through 1 to 0.
        activity.findViewById(R.id.caption_prev).performClick();
        activity.findViewById(R.id.caption_prev).performClick();
        assertEquals(0, activity.mListView.getCheckedItemPosition());
        // The middle of the first caption is (200 + 800) / 2 = 500 ms.
        assertEquals(500, EditorTest.ms(activity, activity.mPlaybackPos), 30);
    }

    @Test
    public void anEditedCaptionIsSavedToTheSrt() throws Exception {
        RingdroidEditActivity activity = openWith("tone.srt", SRT);
        // Checking row 2 makes the third caption the one the edit control opens.
        activity.mListView.setItemChecked(2, true);
        activity.findViewById(R.id.caption_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Child 0 of the dialog's layout is the text box holding the caption's content.
        EditText content = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        content.setText("three, edited");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's positive action finish on the main looper before saving.
        ShadowLooper.shadowMainLooper().idle();
        activity.findViewById(R.id.save).performClick();
        String saved = new String(Files.readAllBytes(new File(temp.getRoot(), "tone.srt").toPath()), "UTF-8");
        // The edited caption keeps its times, and the other captions are written back unchanged.
        assertTrue(saved, saved.contains("00:00:01,500 --> 00:00:01,900\nthree, edited\n"));
        assertTrue(saved, saved.contains("00:00:00,200 --> 00:00:00,800\none\n"));
    }

    @Test
    public void theEditControlLeadsIntoEditingWhereAddAddsToTheLoadedCaptions() throws Exception {
        RingdroidEditActivity activity = openWith("tone.srt", SRT);
        // A 1950 to 2000 ms selection lies after every caption.
        activity.onMarkerSetPosition(activity.mStartMarker, EditorTest.px(activity, 1950));
        activity.onMarkerSetPosition(activity.mEndMarker, EditorTest.px(activity, 2000));
        // Before editing has been entered, add leaves the list at three captions.
        activity.findViewById(R.id.caption_add).performClick();
        assertEquals(3, activity.mSubtitle.captions.size());

        activity.mListView.setItemChecked(0, true);
        activity.findViewById(R.id.caption_edit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout boxes = (LinearLayout) shadowOf(dialog).getView();
        // Children 1 to 3 are check boxes. Clicking any one must leave only that box checked, so
        // they act as a single choice.
        for (int checked = 1; checked <= 3; checked++) {
            boxes.getChildAt(checked).performClick();
            for (int box = 1; box <= 3; box++) {
                assertEquals(box == checked, ((android.widget.CheckBox) boxes.getChildAt(box)).isChecked());
            }
        }
        // Cancelling the dialog still leaves the editor in editing, where add now works.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();

        activity.findViewById(R.id.caption_add).performClick();
        assertEquals(4, activity.mSubtitle.captions.size());
        activity.findViewById(R.id.save).performClick();
        String saved = new String(Files.readAllBytes(new File(temp.getRoot(), "tone.srt").toPath()), "UTF-8");
        // The new caption is numbered 4, starts at 1.9xx s, ends at 1 or 2 s and holds the fill-me
        // text. That text is quoted so it matches literally.
        assertTrue(saved, saved.matches("(?s).*\n4\n00:00:01,9\\d\\d --> 00:00:0[12],\\d{3}\n" + java.util.regex.Pattern.quote(activity.getString(R.string.subtitle_fillme)) + "\n.*"));
        assertTrue(saved, saved.contains("00:00:00,200 --> 00:00:00,800\none\n"));
    }

    @Test
    public void theMicStartsTheRecognizerAndItsResultIsShown() throws Exception {
        android.content.ComponentName service = new android.content.ComponentName("org.example.speech", "org.example.speech.Recognizer");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // A recognition service is registered with the package manager before opening, so the
        // editor finds one and shows the mic.
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new android.content.IntentFilter(android.speech.RecognitionService.SERVICE_INTERFACE));
        RingdroidEditActivity activity = EditorTest.open(SoundFileTest.makeWav(temp.getRoot()));
        android.view.View mic = activity.findViewById(R.id.mic);
        assertEquals(android.view.View.VISIBLE, mic.getVisibility());
        mic.performClick();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer is asked for en-US.
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        android.os.Bundle results = new android.os.Bundle();
        // Two alternatives are delivered. Only the first is shown and toasted.
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                new java.util.ArrayList<String>(java.util.List.of("hello there", "yellow there")));
        recognizer.triggerOnResults(results);
        assertEquals("hello there", ((android.widget.TextView) activity.findViewById(R.id.recognition_result)).getText().toString());
        assertEquals("hello there", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTextFileLoadsAsATranscript() throws Exception {
        // A .txt file has no timings, so it loads as a transcript, and its trailing newline is
        // dropped in the editable text.
        RingdroidEditActivity activity = openWith("tone.txt", "A plain transcript\nwithout timings\n");
        assertTrue(activity.mSubtitle.transcript);
        assertEquals("A plain transcript\nwithout timings", activity.mSubtitleEdit.getText().toString());
    }

    @Test
    public void aSubtitleFileThatCantBeReadKeepsTheCurrentOnes() throws Exception {
        RingdroidEditActivity activity = openWith("tone.srt", SRT);
        SubtitleTrack[] loaded = activity.mSubtitles;
        File broken = new File(temp.getRoot(), "broken.srt");
        Files.write(broken.toPath(), "no captions here".getBytes("UTF-8"));
        // Points the editor at a file with no captions and loads it again. The loaded tracks must
        // be kept, checked by identity, and subtitle_notfound is reported.
        activity.mSubtitleFile = broken;
        new SubtitleLoadTask(activity).execute();
        FakeMediaStore.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.subtitle_notfound), ShadowToast.getTextOfLatestToast());
        assertSame(loaded, activity.mSubtitles);
        assertEquals(3, activity.mSubtitle.captions.size());
    }

    @Test
    public void aWordSelectedBackwardsIsLookedUpAndAPhraseTranslationIsShown() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_use_tooltip_google", false).commit();
        RingdroidEditActivity activity = openWith("tone.srt", SRT);
        activity.mSubtitleText.setText("salt and pepper");
        // Selecting from 8 back to 4 in "salt and pepper" covers " and". The lookup asks for
        // "and", so the backwards range is accepted and the space is dropped.
        android.text.Selection.setSelection((android.text.Spannable) activity.mSubtitleText.getText(), 8, 4);
        android.view.ActionMode mode = activity.mSubtitleText.startActionMode(activity.mSubtitleText.getCustomSelectionActionModeCallback());
        // Action item 1 is the one expected to start the lookup activity.
        activity.mSubtitleText.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(1));
        android.content.Intent lookup = shadowOf(activity).getNextStartedActivity();
        assertEquals("and", lookup.getStringExtra("requested_query_key"));

        // The response's sentences[0].trans holds the translation, and the toast ends with it
        // after a colon.
        new TranslateTask(activity).showTranslation("{\"sentences\":[{\"trans\":\"sel et poivre\"}]}");
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": sel et poivre"));
    }
}
