/*
 * Drives RingdroidSelectActivity under Robolectric against FakeMediaStore. setUp turns the startup
 * preference off and writes empty files into a temporary music folder: two media files, a text
 * file and one media file in a subfolder. It then scans both folders into the provider. launch
 * opens the activity on that folder and waits for the media rows. titles reads back what the list
 * shows, and position finds a row by that title. The tests cover filtering, search, folder
 * navigation, multi-select playlists, the all-media option and the recent files screen.
 */
package org.dorrolin.ringdroidclone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start screen as the app starts it, with media supplied through the MediaStore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * JUnit creates this directory before each test and deletes it afterwards, so every test
     * starts with fresh files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File folder;

    @Before
    public void setUp() throws Exception {
        // commit writes synchronously, so the activity reads false as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_startup", false).commit();
        folder = temp.newFolder("music");
        for (String name : new String[] {"alpha.mp3", "beta.wav", "notes.txt", "sub/gamma.mp3"}) {
            File file = new File(folder, name);
            // Creates the sub folder before sub/gamma.mp3 is made; for the top-level names the
            // parent is the music folder, which already exists.
            file.getParentFile().mkdirs();
            // The files stay empty, because scan and the lists look only at names and extensions.
            file.createNewFile();
        }
        // The provider has to exist before scan inserts rows through the resolver.
        FakeMediaStore.install();
        FakeMediaStore.scan(folder);
        // scan does not descend into subfolders, so sub is scanned on its own to give gamma a row.
        FakeMediaStore.scan(new File(folder, "sub"));
    }

    RingdroidSelectActivity launch() throws Exception {
        // A MAIN intent whose data is the folder's file URI tells the activity which folder to
        // list.
        Intent intent = new Intent(Intent.ACTION_MAIN, Uri.fromFile(folder));
        RingdroidSelectActivity activity = Robolectric.buildActivity(RingdroidSelectActivity.class, intent).setup().get();
        // Media rows load off the main thread, so the test waits until alpha is listed.
        FakeMediaStore.waitFor(() -> titles(activity).contains("alpha"));
        return activity;
    }

    /** The titles of the rows (cursor rows in the media view, file names in the file view). */
    static List<String> titles(RingdroidSelectActivity activity) {
        List<String> titles = new ArrayList<String>();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Media rows are Cursors positioned on their row and are read by the title column;
            // other rows, including ".." and "sub", are File objects shown by their name.
            titles.add(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("title"))
                    : ((File) item).getName());
        }
        return titles;
    }

    static int position(RingdroidSelectActivity activity, String title) {
        return titles(activity).indexOf(title);
    }

    @Test
    public void listsTheFolderMediaAndAllFilesOnlyWhenAsked() throws Exception {
        RingdroidSelectActivity activity = launch();
        // Folder rows come first, then media titles; notes.txt has no media row and gamma belongs
        // to sub, so neither is listed.
        assertEquals(List.of("..", "sub", "alpha", "beta"), titles(activity));

        // The filter check switches to the plain file view, which lists every file with its
        // extension.
        activity.filterCheck.performClick();
        // The first row is the parent folder, shown as "..".
        assertEquals(List.of("sub", "alpha.mp3", "beta.wav", "notes.txt"), titles(activity).subList(1, 5));

        activity.filterCheck.performClick();
        // Switching back reloads from the provider, so the test has to wait again.
        FakeMediaStore.waitFor(() -> titles(activity).contains("alpha"));
        assertEquals(List.of("..", "sub", "alpha", "beta"), titles(activity));
    }

    @Test
    public void theSearchTextNarrowsTheList() throws Exception {
        RingdroidSelectActivity activity = launch();
        ((EditText) activity.findViewById(R.id.search_filter)).setText("bet");
        FakeMediaStore.waitFor(() -> !titles(activity).contains("alpha"));
        assertEquals(List.of("..", "sub", "beta"), titles(activity));
    }

    @Test
    public void aTextTableTappedInTheFileListIsShown() throws Exception {
        // The file is written after setUp's scan, so it exists on disk but has no media row and
        // appears only in the file view.
        java.nio.file.Files.write(new File(folder, "list.csv").toPath(), "milk,2\n".getBytes());
        RingdroidSelectActivity activity = launch();
        activity.filterCheck.performClick();
        // The click goes by position only, with a null view and an id of 0.
        activity.getListView().performItemClick(null, position(activity, "list.csv"), 0);
        android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The viewer shows the file's exact contents, trailing newline included.
        assertEquals("milk,2\n", ((android.widget.TextView) shown.findViewById(R.id.viewer)).getText().toString());
    }

    @Test
    public void aFolderOpensAndAFileStartsTheEditor() throws Exception {
        RingdroidSelectActivity activity = launch();
        ListView list = activity.getListView();
        // Opening a folder reloads the list with that folder's rows.
        list.performItemClick(null, position(activity, "sub"), 0);
        FakeMediaStore.waitFor(() -> titles(activity).contains("gamma"));
        // sub holds only gamma, listed after the parent row.
        assertEquals(List.of("..", "gamma"), titles(activity));

        // The position is looked up again because the list was reloaded.
        list.performItemClick(null, position(activity, "gamma"), 0);
        // A media file starts the editor with its own file URI as data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(folder, "sub/gamma.mp3")), started.getData());
    }

    @Test
    public void selectModeChecksRowsAndOpensThemAsOnePlaylist() throws Exception {
        RingdroidSelectActivity activity = launch();
        ListView list = activity.getListView();
        // In select mode, item clicks check rows instead of starting the editor, so no activity is
        // started.
        activity.findViewById(R.id.select).performClick();
        list.performItemClick(null, position(activity, "alpha"), 0);
        list.performItemClick(null, position(activity, "beta"), 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Pressing select again opens a dialog; its positive button writes the checked rows to
        // selection.pls in the app's files folder and starts one activity with that file.
        activity.findViewById(R.id.select).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the dialog click posted before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "selection.pls")), started.getData());
        // Both rows open through that single start, so no second intent is queued.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        String playlist = new String(java.nio.file.Files.readAllBytes(new File(activity.getFilesDir(), "selection.pls").toPath()));
        // The playlist names both files and counts two entries.
        assertTrue(playlist, playlist.contains("alpha.mp3") && playlist.contains("beta.wav") && playlist.contains("NumberOfEntries=2"));
    }

    @Test
    public void allMediaListsTheInternalSoundsToo() throws Exception {
        // A row in the internal audio table, which the default list does not show; its path need
        // not exist on disk.
        ContentValues row = new ContentValues();
        row.put("_data", "/system/media/audio/chime.ogg");
        row.put("title", "chime");
        row.put("title_key", "chime");
        row.put("_display_name", "chime.ogg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, row);
        RingdroidSelectActivity activity = launch();
        // Menu item 1 opens the options dialog here; its all-media box widens the list to every
        // provider row, so the internal chime and gamma from sub appear beside alpha.
        shadowOf(activity).clickMenuItem(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.option_all_media)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing waitFor's result to assertTrue fails the test if the rows never appear within
        // its time limit.
        assertTrue(FakeMediaStore.waitFor(() -> titles(activity).containsAll(List.of("chime", "alpha", "gamma"))));
    }

    @Test
    public void recentFilesReturnsTheChosenFileAndToastsAGoneOne() throws Exception {
        // Two recent entries: one whose file exists and one whose file was never created.
        RecentFilesStore store = new RecentFilesStore(RuntimeEnvironment.getApplication()).open();
        store.addRecent("alpha.mp3", new File(folder, "alpha.mp3").getPath(), "", "Alpha", 1000);
        store.addRecent("lost.mp3", new File(folder, "lost.mp3").getPath(), "", "Lost", 1000);
        store.close();

        RecentFilesActivity recent = Robolectric.buildActivity(RecentFilesActivity.class).setup().get();
        ListView list = recent.getListView();
        assertEquals(2, list.getCount());
        // Column 2 holds the first value given to addRecent; the row order is not assumed, so the
        // lost entry's position is found from that value.
        int lost = ((Cursor) list.getItemAtPosition(0)).getString(2).equals("lost.mp3") ? 0 : 1;
        list.performItemClick(null, lost, 0);
        // A missing file shows the not-found toast and leaves the screen open.
        assertEquals(recent.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(!recent.isFinishing());

        // 1 - lost picks the other row, so positions 0 and 1 swap.
        list.performItemClick(null, 1 - lost, 0);
        // An existing file finishes the screen with RESULT_OK and that file's URI as the result
        // data.
        assertEquals(Activity.RESULT_OK, shadowOf(recent).getResultCode());
        assertEquals(Uri.fromFile(new File(folder, "alpha.mp3")), shadowOf(recent).getResultIntent().getData());
    }
}
