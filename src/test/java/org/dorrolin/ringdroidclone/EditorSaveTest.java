/*
 * Drives a fully started editor through its save paths and checks the effects outside it: rows in
 * the media store, bytes on disk, contact rows, toasts and an HTTP body. Each test opens a
 * generated WAV from the temporary folder through EditorTest.open and acts on views or menu items.
 * It then polls with FakeMediaStore.waitFor until the work it started shows a result, rather than
 * assuming the result is ready when the click returns. saveSelection is the shared step that sets
 * both markers and fills the save dialog. FakeContacts is registered only by the contact test.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;
import org.dorrolin.ringdroidclone.soundfile.SoundFileTest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Saving a selection, a ringtone for a contact, the next file, and the error reports. */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {
    /**
     * Each test gets a fresh folder, which holds the source WAV and, as the assertions expect, the
     * files saved beside it.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Test stand-in for the contacts provider: contacts with a name, a star and a ringtone. */
    public static class FakeContacts extends ContentProvider {
        /**
         * Created in onCreate, and used by both query and update through its one contacts table.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every provider instance starts with the
            // same two rows and nothing persists between tests.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER, custom_ringtone TEXT)");
            // Ann is inserted first and starred. With the name ordering in query, Ann is row 0 and
            // Bob is row 1, which the contact test relies on when it clicks position 1.
            db.execSQL("INSERT INTO contacts (display_name, starred) VALUES ('Ann', 1), ('Bob', 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI and the caller's sort and always orders by display_name, so list
            // positions are stable whatever is asked.
            return db.query("contacts", projection, selection, args, null, null, "display_name");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The row comes from the URI's last path segment as its _id, and the selection and its
            // arguments are ignored. For example, .../contacts/2 updates only Bob.
            return db.update("contacts", values, "_id = ?", new String[] {uri.getLastPathSegment()});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        // Runs ahead of each test body, so it is in place before the editor is opened and before
        // savedRow queries the media store.
        FakeMediaStore.install();
    }

    /** Selects 0.5 to 1.5 s and answers the save dialog with the name and type. */
    static void saveSelection(RingdroidEditActivity activity, String name, int type) {
        // Marker positions are pixels, so the milliseconds go through the waveform's scale. The
        // selection is 1000 ms long, which the first test checks against the saved file.
        activity.onMarkerSetPosition(activity.mStartMarker, EditorTest.px(activity, 500));
        activity.onMarkerSetPosition(activity.mEndMarker, EditorTest.px(activity, 1500));
        // Menu item id 1 is the one this method expects to raise the dialog holding filename,
        // ringtone_type and save.
        activity.onOptionsItemSelected(new RoboMenuItem(1));
        // The latest dialog is taken as the save dialog, so nothing else may open a dialog between
        // the menu call and this lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        // Callers wait for the result of this click rather than assume the save is done when it
        // returns.
        dialog.findViewById(R.id.save).performClick();
    }

    @Test
    public void theSelectionIsSavedAsAReadableFileWithItsType() throws Exception {
        RingdroidEditActivity activity = EditorTest.open(SoundFileTest.makeWav(temp.getRoot()));
        saveSelection(activity, "cut", 1);
        File saved = new File(temp.getRoot(), "cut.wav");
        // The file is the typed name plus .wav, and its media row is polled for before the file is
        // read.
        assertTrue(FakeMediaStore.waitFor(() -> savedRow("cut.wav") != null));
        SoundFile sound = SoundFile.create(saved.getAbsolutePath(), null);
        sound.scanFrames(saved, 0, -1);
        // Duration in ms is frames × 1024 × 1000 / sample rate. The 0.5 s to 1.5 s selection
        // should give 1000 ms, allowed to be off by 100.
        assertEquals(1000, sound.getNumFrames() * 1024 * 1000.0 / sound.getSampleRate(), 100);
        Cursor row = savedRow("cut.wav");
        // Type 1 in the spinner marks the saved sound as an alarm and not as a ringtone.
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow("is_alarm")));
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow("is_ringtone")));
    }

    @Test
    public void theLibrarysTitleArtistAndAlbumGoToTheRecentListAndTheSavedSound() throws Exception {
        File wav = SoundFileTest.makeWav(temp.getRoot());
        ContentValues row = new ContentValues();
        row.put("_data", wav.getAbsolutePath());
        row.put("title", "Morning talk");
        row.put("artist", "Ann Example");
        row.put("album", "Talks");
        // The collection that the platform gives for the path.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(wav.getPath()), row);
        // Opening after the insert lets the editor find the library row for the file's path.
        RingdroidEditActivity activity = EditorTest.open(wav);
        // Right after opening, before anything is saved, the recent list must already hold the
        // library's title and artist.
        RecentFilesStore recent = new RecentFilesStore(activity).open();
        Cursor entry = recent.searchByName(wav.getName(), 0);
        assertEquals("Morning talk", entry.getString(entry.getColumnIndexOrThrow("title")));
        assertEquals("Ann Example", entry.getString(entry.getColumnIndexOrThrow("artist")));
        recent.close();

        saveSelection(activity, "cut", 0);
        assertTrue(FakeMediaStore.waitFor(() -> savedRow("cut.wav") != null));
        Cursor saved = savedRow("cut.wav");
        // The dialog sets only the name, so the artist and album here come from the source's
        // library row.
        assertEquals("Ann Example", saved.getString(saved.getColumnIndexOrThrow("artist")));
        assertEquals("Talks", saved.getString(saved.getColumnIndexOrThrow("album")));
    }

    /**
     * Returns a cursor already on the first sound with that display name in the external audio
     * collection, or null when there is no match or no cursor. It therefore doubles as a waitFor
     * condition.
     */
    static Cursor savedRow(String name) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_display_name = ?", new String[] {name}, null);
        return c != null && c.moveToFirst() ? c : null;
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        RingdroidEditActivity activity = EditorTest.open(SoundFileTest.makeWav(temp.getRoot()));
        // A name of only spaces must be refused just as an empty one.
        saveSelection(activity, "  ", 0);
        // Idling runs what is queued on the main looper, such as the toast, before it is read.
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(activity.getString(R.string.no_filename), ShadowToast.getTextOfLatestToast());
        // With a blank name the output would be just the extension, so its absence shows nothing
        // was written.
        assertFalse(new File(temp.getRoot(), ".wav").exists());
    }

    @Test
    public void aSavedRingtoneGoesToTheChosenContact() throws Exception {
        // Registering under com.android.contacts routes the contacts URIs to FakeContacts.
        Robolectric.buildContentProvider(FakeContacts.class).create("com.android.contacts");
        RingdroidEditActivity activity = EditorTest.open(SoundFileTest.makeWav(temp.getRoot()));
        // Type 3 is the choice that leads, after saving, to the dialog offering a contact.
        saveSelection(activity, "ring", 3);
        // The after-save dialog appears only once the save completes, so it is polled for.
        assertTrue(FakeMediaStore.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AfterSaveActionDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_choose_contact).performClick();
        ShadowLooper.shadowMainLooper().idle();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started first. They are skipped until the Intent for
        // ChooseContactActivity, whose data is what the contact's ringtone should become.
        while (choose != null && !ChooseContactActivity.class.getName().equals(choose.getComponent().getClassName())) {
            choose = shadowOf(activity).getNextStartedActivity();
        }
        // The chooser is built from that same Intent, so it receives the sound's URI.
        ChooseContactActivity contacts = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
        // Position 1 is Bob, because FakeContacts orders rows by name.
        contacts.getListView().performItemClick(null, 1, 1);
        Cursor bob = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.contacts/contacts"), null, "display_name = 'Bob'", null, null);
        bob.moveToFirst();
        // The chosen contact's custom_ringtone must equal the data URI the chooser was started
        // with.
        assertEquals(choose.getData().toString(), bob.getString(bob.getColumnIndexOrThrow("custom_ringtone")));
    }

    @Test
    public void theNextFileButtonOpensTheNextMediaFileOfTheFolder() throws Exception {
        File first = SoundFileTest.makeWav(temp.getRoot());
        // A copy of the first WAV, so after switching the frame count is known to be the same 44.
        File second = new File(temp.getRoot(), "upper.wav");
        Files.copy(first.toPath(), second.toPath());
        // A non-media file in the folder, which the button must pass over.
        Files.write(new File(temp.getRoot(), "notes.txt").toPath(), "skip me".getBytes());
        RingdroidEditActivity activity = EditorTest.open(first);
        // The player for the second file is registered before the click, since the wait below
        // needs a player for it.
        EditorTest.providePlayer(second);
        // Kept to tell the newly loaded sound apart from the first.
        SoundFile firstSound = activity.mSoundFile;
        activity.findViewById(R.id.next_file).performClick();
        assertTrue(FakeMediaStore.waitFor(() -> activity.mSoundFile != null && activity.mSoundFile != firstSound
                && !activity.mIsLoading && activity.mPlayer != null));
        assertEquals(second.getPath(), activity.mFilename);
        assertEquals(44, activity.mSoundFile.getNumFrames());
    }

    @Test
    public void errorReportsArePostedOnlyWhenAllowed() throws Exception {
        // Set on the server's handler thread and read on the test thread, hence the atomic
        // reference.
        AtomicReference<String> received = new AtomicReference<String>();
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/err", exchange -> {
            received.set(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            RingdroidEditActivity activity = EditorTest.open(SoundFileTest.makeWav(temp.getRoot()));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/err";
            // Without the err_server_allowed preference nothing is sent, and -1 comes back.
            assertEquals(-1, activity.postToServer(url, "disk full", new java.io.IOException("no space")));
            assertEquals(null, received.get());
            // commit writes the preference synchronously, so the next call already sees it.
            activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("err_server_allowed", 1).commit();
            assertEquals(200, activity.postToServer(url, "disk full", new java.io.IOException("no space")));
            // The body is form encoded: spaces become + and the colon after the exception class
            // becomes %3A.
            assertTrue(received.get(), received.get().contains("message=disk+full"));
            assertTrue(received.get(), received.get().contains("java.io.IOException%3A+no+space"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void thePlaylistIsSavedBesideTheFileAndAFailedWriteIsReported() throws Exception {
        File wav = SoundFileTest.makeWav(temp.getRoot());
        // An existing directory named lists makes the second playlist write fail.
        new File(temp.getRoot(), "lists").mkdir();
        RingdroidEditActivity activity = EditorTest.open(wav);
        for (String name : new String[] {"mine.pls", "lists"}) {
            // Menu item 8 is expected to open a dialog whose view is a single EditText for the
            // playlist name.
            activity.onOptionsItemSelected(new RoboMenuItem(8));
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(name);
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the write and its toast run before the next round or the assertions.
            ShadowLooper.idleMainLooper();
        }
        // The first round's playlist sits beside the WAV and names it.
        assertTrue(new String(Files.readAllBytes(new File(temp.getRoot(), "mine.pls").toPath())).contains(wav.getName()));
        // The latest toast comes from the second round, which named the directory.
        assertEquals(activity.getString(R.string.write_error), ShadowToast.getTextOfLatestToast());
    }
}
