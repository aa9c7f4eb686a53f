/*
 * Holds the helpers the other editor tests share, plus the tests of loading, playback, markers,
 * zoom, media buttons and playback speed. open registers a bound player service and platform media
 * info for the file. It then starts RingdroidEditActivity with an EDIT Intent carrying the file
 * URI and waits until a player exists and loading has ended. Tests advance virtual time with
 * runFor and convert between milliseconds and waveform pixels with px and ms. Positions are
 * pixels, so time assertions allow about 30 ms for rounding.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.dorrolin.ringdroidclone.soundfile.SoundFileTest;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/** The editor as the launcher starts it: a file URI in an EDIT Intent. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The player service as the system would bind it, and the platform player's view of the file. */
    static void providePlayer(File file) {
        // Without a length to go on, two seconds is assumed.
        providePlayer(file, 2000);
    }

    /**
     * Hands this service's binder to the shadow application, so a bindService for
     * RingdroidPlayerService connects to it. The platform player then reports the given duration
     * in ms for the file's path.
     */
    static void providePlayer(File file, int duration) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        RingdroidPlayerService service = Robolectric.buildService(RingdroidPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RingdroidPlayerService.class), service.onBind(null));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    static RingdroidEditActivity open(File file) throws Exception {
        // Duration from the WAV size: drop the 44-byte header and count two bytes per sample at
        // RATE. With RATE r, a file of 44 + 4r bytes gives 4r × 1000 / 2 / r = 2000 ms.
        providePlayer(file, (int) ((file.length() - 44) * 1000 / 2 / SoundFileTest.RATE));
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(file), app, RingdroidEditActivity.class);
        // setup takes the activity through its start-up lifecycle, but loading still has to be
        // waited for.
        RingdroidEditActivity activity = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        FakeMediaStore.waitFor(() -> activity.mPlayer != null && !activity.mIsLoading);
        return activity;
    }

    static void runFor(int msec) {
        // Advances the main looper's virtual clock and runs everything due in that span, so
        // playback progress needs no real waiting.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(msec));
    }

    static int px(RingdroidEditActivity activity, int msec) {
        // Uses the waveform's current zoom, so results change after zoom in or out.
        return activity.mWaveformView.millisecsToPixels(msec);
    }

    static int ms(RingdroidEditActivity activity, int pixels) {
        return activity.mWaveformView.pixelsToMillisecs(pixels);
    }

    File mp3() throws Exception {
        // Copies the bundled two-second MP3 resource into the temporary folder. REPLACE_EXISTING
        // lets this be called more than once per test.
        File file = new File(temp.getRoot(), "tone.mp3");
        try (InputStream in = getClass().getResourceAsStream("/media/tone.mp3")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @After
    public void tearDown() {
        // Clears the audio data listeners added by bytesWrittenAtSpeed, so they count no writes in
        // later tests.
        ShadowAudioTrack.resetTest();
    }

    @Test
    public void opensAWavAndAnMp3AndDrawsTheirFrames() throws Exception {
        RingdroidEditActivity wav = open(SoundFileTest.makeWav(temp.getRoot()));
        assertTrue(wav.mWaveformView.isInitialized());
        // The generated WAV scans to 44 frames, and the maximum position is the pixel width of all
        // of them.
        assertEquals(44, wav.mSoundFile.getNumFrames());
        assertEquals(wav.mWaveformView.framesToPixels(44), wav.mMaxPos);

        RingdroidEditActivity mp3 = open(mp3());
        // One frame per 576 samples over two seconds, within 4 frames.
        assertEquals(2.0 * SoundFileTest.RATE / 576, mp3.mSoundFile.getNumFrames(), 4);
        assertEquals(mp3.mWaveformView.framesToPixels(mp3.mSoundFile.getNumFrames()), mp3.mMaxPos);
        // Converting the end position back gives about the file's 2000 ms.
        assertEquals(2000, ms(mp3, mp3.mMaxPos), 150);
    }

    @Test
    public void playMovesTheCursorAndPauseStopsIt() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
        activity.mPlayButton.performClick();
        assertTrue(activity.mIsPlaying);
        // Half a second of playback should put the cursor near 500 ms. The range from 300 to 700
        // allows for start-up and frame steps.
        runFor(500);
        int playing = ms(activity, activity.mPlaybackPos);
        assertTrue("at " + playing, playing > 300 && playing < 700);
        activity.mPlayButton.performClick();
        assertFalse(activity.mIsPlaying);
        int paused = activity.mPlaybackPos;
        // While paused, the position must not move.
        runFor(500);
        assertEquals(paused, activity.mPlaybackPos);
    }

    @Test
    public void playbackStopsAtTheEndOfTheSelection() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
        activity.onMarkerSetPosition(activity.mStartMarker, px(activity, 500));
        activity.onMarkerSetPosition(activity.mEndMarker, px(activity, 1000));
        activity.mPlayButton.performClick();
        // Playback began at the start marker, so 300 ms in the position is at least 500 ms.
        runFor(300);
        assertTrue(activity.mIsPlaying);
        assertTrue(ms(activity, activity.mPlaybackPos) >= 500);
        // Another 700 ms passes the end of the 500 ms selection, so playback has stopped with the
        // cursor on the end marker at 1000 ms.
        runFor(700);
        assertFalse(activity.mIsPlaying);
        assertEquals(1000, ms(activity, activity.mPlaybackPos), 30);
    }

    @Test
    public void zoomChangesTheScaleAndKeepsTheSelection() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
        activity.onMarkerSetPosition(activity.mStartMarker, px(activity, 500));
        int maxPos = activity.mMaxPos;
        activity.findViewById(R.id.zoom_in).performClick();
        // One zoom in doubles the width in pixels, within 1 for rounding, while the start marker
        // keeps its time.
        assertEquals(2 * maxPos, activity.mMaxPos, 1);
        assertEquals(500, ms(activity, activity.mStartPos), 30);
        activity.findViewById(R.id.zoom_out).performClick();
        assertEquals(maxPos, activity.mMaxPos, 1);
    }

    /** The time of the voice boundary. */
    static int bound(RingdroidEditActivity activity, int index) {
        // mBounds holds frame numbers, which are converted to pixels and then to ms at the current
        // zoom.
        return ms(activity, activity.mWaveformView.framesToPixels(activity.mBounds[index]));
    }

    @Test
    public void nextWalksTheSegmentsStaysOnTheLastAndStartsAgainFromAMovedMarker() throws Exception {
        // Three voiced stretches of 1.6 s give 4 boundaries and an empty status line.
        RingdroidEditActivity activity = open(SoundFileTest.makeSpeech(temp.getRoot(), 1.6, 1.6, 1.6));
        assertEquals("", activity.statusView.getText().toString());
        assertEquals(4, activity.mBounds.length);
        android.view.View next = activity.findViewById(R.id.next_marker);
        for (int press = 1; press <= 5; press++) {
            next.performClick();
            // Press 1 goes to boundary 1 and press 2 to boundary 2. Presses 3 to 5 stay on
            // boundary 2, the start of the last segment.
            assertEquals(bound(activity, Math.min(press, 2)), ms(activity, activity.mStartPos), 30);
        }
        // After the start marker moves back to 0, next starts again from there, and the selection
        // becomes boundary 1 to boundary 2.
        activity.onMarkerSetPosition(activity.mStartMarker, 0);
        next.performClick();
        assertEquals(bound(activity, 1), ms(activity, activity.mStartPos), 30);
        assertEquals(bound(activity, 2), ms(activity, activity.mEndPos), 30);
    }

    @Test
    public void aTypedTimeInTheFieldsFormMovesTheMarkerAndATouchedMarkerTakesTheFocus() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeSpeech(temp.getRoot(), 1.6, 1.6));
        // With focus on the end field, typed text moves the end marker.
        activity.mEndText.requestFocus();
        // Accepts an SRT-style time, 00:00:02,500 = 2500 ms, and plain seconds, 1.5 = 1500 ms.
        activity.mEndText.setText("00:00:02,500");
        assertEquals(2500, ms(activity, activity.mEndPos), 30);
        activity.mEndText.setText("1.5");
        assertEquals(1500, ms(activity, activity.mEndPos), 30);

        // Forces touch mode through a hidden ViewRootImpl method, so the marker's touch focus is
        // exercised.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "ensureTouchMode",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertTrue(activity.mStartMarker.isInTouchMode());
        long now = android.os.SystemClock.uptimeMillis();
        // A touch down at (5, 5) inside the start marker must give it focus.
        activity.mStartMarker.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(activity.mStartMarker.hasFocus());
    }

    @Test
    public void oneTwoAndThreeMediaButtonClicksPlayForwardAndRewind() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
        StringBuilder clicked = new StringBuilder();
        // The buttons' listeners are replaced, so each click records which action the media button
        // chose.
        activity.mPlayButton.setOnClickListener(v -> clicked.append("play "));
        activity.mFfwdButton.setOnClickListener(v -> clicked.append("forward "));
        activity.mRewindButton.setOnClickListener(v -> clicked.append("rewind "));
        for (int clicks = 1; clicks <= 3; clicks++) {
            for (int i = 0; i < clicks; i++) {
                // Headset hook presses are sent as the app's media button broadcast, 100 ms apart.
                activity.sendBroadcast(new Intent("org.dorrolin.ACTION_MEDIA_BUTTON").setPackage(activity.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_HEADSETHOOK)));
                runFor(100);
            }
            // A 400 ms pause ends each group: 1 click plays, 2 go forward, 3 rewind.
            runFor(400);
        }
        assertEquals("play forward rewind ", clicked.toString());
    }

    @Test
    public void eachSegmentIsPlayedTheSetNumberOfTimesBeforePlaybackGoesOn() throws Exception {
        // Each segment is to be played twice before playback goes on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_playback_segment_repeat_times", "2").commit();
        RingdroidEditActivity activity = open(SoundFileTest.makeSpeech(temp.getRoot(), 1.6, 1.6));
        int end = bound(activity, 1);
        activity.mPlayButton.performClick();
        // At 100 ms past the end of the first segment, playback has gone back to that segment's
        // start, so the position is under 200 ms.
        runFor(end + 100);
        assertTrue("at " + ms(activity, activity.mPlaybackPos), ms(activity, activity.mPlaybackPos) < 200);
        runFor(600);
        assertTrue(activity.mIsPlaying);
        // After another segment's length the second play has ended, and the position is past the
        // first boundary.
        runFor(end);
        assertTrue("at " + ms(activity, activity.mPlaybackPos), ms(activity, activity.mPlaybackPos) > end);
    }

    @Test
    public void abRepeatPlaysTheRangeAgain() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
        activity.onMarkerSetPosition(activity.mStartMarker, px(activity, 500));
        // The first repeat press, with the start at 500 ms, sets one end. The second press, after
        // the end moves to 1200 ms, sets the other end and enables repeat.
        activity.mRepeatButton.performClick();
        activity.onMarkerSetPosition(activity.mEndMarker, px(activity, 1200));
        activity.mRepeatButton.performClick();
        assertTrue(activity.mRepeatEnabled);
        activity.mPlayButton.performClick();
        // 1400 ms of playback is longer than the 700 ms range, so it has looped and is still
        // inside 500 to 1200.
        runFor(800);
        runFor(600);
        assertTrue(activity.mIsPlaying);
        int position = ms(activity, activity.mPlaybackPos);
        assertTrue("at " + position, position >= 500 && position < 1200);
    }

    /**
     * Counts the bytes written to AudioTrack while playing at the given speed. The speed is passed
     * in tenths, so 2.0 becomes 20.
     */
    static long bytesWrittenAtSpeed(RingdroidEditActivity activity, float speed) throws Exception {
        AtomicLong written = new AtomicLong();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.addAndGet(data.length));
        RingdroidEditActivity.applySpeed(activity, Math.round(speed * 10), null);
        activity.mPlayButton.performClick();
        long last = -1;
        // Sleeps in real time, unlike runFor, every 50 ms until the total stops growing, giving up
        // after 100 rounds, or 5 s.
        for (int i = 0; i < 100 && written.get() != last; i++) {
            last = written.get();
            Thread.sleep(50);
        }
        // The second click stops playback.
        activity.mPlayButton.performClick();
        return written.get();
    }

    @Test
    public void atSpeedTwoTheSpeedPlayersDeliverHalfTheSamples() throws Exception {
        File wav = SoundFileTest.makeWav(temp.getRoot());
        long fileBytes = wav.length() - 44;
        // Each pass enables exactly one of the two speed players and sets the maximum speed to
        // 2.0.
        for (String player : new String[] {"preference_use_playback_speed_sonic", "preference_use_playback_speed_soundtouch"}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("preference_use_playback_speed_sonic", false)
                    .putBoolean("preference_use_playback_speed_soundtouch", false)
                    .putString("preference_playback_speed_max", "2.0")
                    .putBoolean(player, true).commit();
            RingdroidEditActivity activity = open(wav);
            long written = bytesWrittenAtSpeed(activity, 2.0f);
            // At speed 2, half the data bytes reach the track, within 10%. For example, 10,000
            // data bytes should give 5,000 ± 1,000.
            assertEquals(player, fileBytes / 2.0, written, fileBytes * 0.1);
            // Resets the audio listeners, so the next player's count starts from zero.
            ShadowAudioTrack.resetTest();
        }
    }

    @Test
    public void rewindDuringPlaybackStopsItAndTheButtonShowsPlayAgain() throws Exception {
        RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
        activity.mPlayButton.performClick();
        runFor(500);
        activity.mRewindButton.performClick();
        // Rewinding stops playback, and the play button's description goes back to play.
        assertFalse(activity.mIsPlaying);
        assertEquals(activity.getString(R.string.play), activity.mPlayButton.getContentDescription().toString());
    }

    @Test
    public void theSpeedPlayersReportThePositionTheyWereMovedTo() throws Exception {
        for (String player : new String[] {"preference_use_playback_speed_sonic", "preference_use_playback_speed_soundtouch"}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("preference_use_playback_speed_sonic", false)
                    .putBoolean("preference_use_playback_speed_soundtouch", false)
                    .putBoolean(player, true).commit();
            RingdroidEditActivity activity = open(SoundFileTest.makeWav(temp.getRoot()));
            // Seeking to 1000 ms must be reported back exactly.
            activity.mPlayer.seekTo(1000);
            assertEquals(player, 1000, activity.mPlayer.getCurrentPosition());
        }
    }

    @Test
    public void aFileThatCantBeReadShowsTheReadError() throws Exception {
        File broken = temp.newFile("broken.wav");
        // Writes a body that is not a WAV. open would wait for a finished load, so the Intent is
        // built here and the test waits for the error dialog instead.
        Files.write(broken.toPath(), "not a wave file".getBytes());
        providePlayer(broken);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(broken), app, RingdroidEditActivity.class);
        RingdroidEditActivity activity = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        FakeMediaStore.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.read_error), shadowOf(dialog).getMessage().toString());
        // The waveform is never set up after a failed read.
        assertFalse(activity.mWaveformView.isInitialized());
    }
}
