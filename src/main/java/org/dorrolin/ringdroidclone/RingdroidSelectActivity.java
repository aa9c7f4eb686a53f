/*
 * Drives the start screen: it switches between a MediaStore-backed media view and a plain
 * directory listing, and opens the chosen item. The media view is fed by three loaders that are
 * restarted together whenever the folder, the filter or the all-files setting changes. The file
 * view builds its list synchronously from File.listFiles. Fields such as currentFolder, filterOn,
 * mCursorFilter and attachAdapter are shared with the listener and callback classes built with
 * this activity. Besides browsing, it checks rows into a playlist, converts files with the ffmpeg
 * decoder on a background thread, copies results into a picked document tree and asks before exit.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import org.dorrolin.ringdroidclone.soundfile.FfmpegSoundFile;
import org.dorrolin.ringdroidclone.soundfile.SoundFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The start screen. Its media view lists the audio and video of a folder (or of the whole device)
 * from MediaStore, with the folder's subfolders first; its file view, shown while "All files" is
 * checked, lists every file of a folder. A media file opens in the editor.
 */
public class RingdroidSelectActivity extends ListActivity {
    /**
     * Request code for RecentFilesActivity. onActivityResult opens the path it returns.
     */
    static final int REQUEST_RECENT = 1;
    /**
     * Request code for the document-tree pick. Its result is stored in treeUri.
     */
    static final int REQUEST_TREE = 30;
    /**
     * isSubtitleFile compares these against the lowercased text after a name's last dot.
     */
    private static final String[] SUBTITLE_EXTENSIONS =
            {"srt", "smi", "scc", "lrc", "ted", "txt", "stl", "ass", "htm", "html"};

    /** The folder of the media view. */
    String currentFolder;
    /** The folder of the file view. */
    File mPath;
    /**
     * Top of navigation: collectFiles and getFolderExtrasCursor add no parent entry here. It is
     * the parent of primary storage, e.g. /storage/emulated for /storage/emulated/0.
     */
    File mRoot;
    /** The removable storage, where there is one. */
    File mExternalStorageDir;
    /** Folders that hold media, and the storage roots. */
    HashSet<File> mMediaFolders;
    /**
     * The unfiltered entries of the file view. The adapter gets a copy, so filtering it leaves
     * this list whole.
     */
    ArrayList<File> mAllFiles = new ArrayList<File>();
    SimpleCursorAdapter mAdapter;
    DirectoryFileAdapter mFileAdapter;
    EditText mFilter;
    CheckBox filterCheck;
    /**
     * Trimmed search text. Empty means no filter.
     */
    String mCursorFilter = "";
    /**
     * True while the media view shows. False in the file view, where checked rows and context
     * menus yield nothing and filtering goes through mFileAdapter.
     */
    boolean filterOn = true;
    boolean showAllFiles;
    boolean includeInternal;
    /**
     * Set to true on each reload; setLazyLoad describes how it decides when the media list is
     * attached.
     */
    boolean attachAdapter = true;
    boolean mNameFilterEnabled;
    boolean searchMode;
    /** 0 shows a folder, 1 all the media of the device. */
    int viewMode;
    String[] externalColumns;
    String[] internalColumns;
    String[] videoColumns;
    boolean pickMode;
    boolean suppressClicks;
    boolean mDialogShowing;
    /**
     * Cleared when the conversion progress dialog is cancelled.
     */
    boolean keepGoing;
    long lastProgressUpdate;
    /**
     * List position of the row whose context menu opened last, -1 until one opens.
     */
    int mSelectedPosition = -1;
    ProgressDialog mProgressDialog;
    String enteredName;
    int selectedOption;
    /**
     * Thread of the latest conversion started by saveRingtone.
     */
    SaveThread pendingEncode;
    /**
     * Document tree picked through the storage menu. It stays null until then, which makes
     * saveToTarget return false.
     */
    Uri treeUri;
    /**
     * First visible position and its pixel offset, kept per folder path so a folder can be
     * scrolled back to where it was left.
     */
    private final HashMap<String, ScrollPosition> scrollPositions = new HashMap<String, ScrollPosition>();
    /**
     * Folder whose rows are in the media list; reloadFolder stores the scroll under this key
     * before switching.
     */
    private String shownFolder;
    /**
     * Elapsed-realtime mark from which onBackPressed adds usage seconds.
     */
    private long startTime;
    private final Handler mHandler = new Handler();
    private final SelectLoaderCallbacks loaderCallbacks = new SelectLoaderCallbacks(this);

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        startTime = SystemClock.elapsedRealtime();
        Intent intent = getIntent();
        // A GET_CONTENT caller gets the chosen file back instead of the editor opening.
        pickMode = Intent.ACTION_GET_CONTENT.equals(intent.getAction());
        setContentView(R.layout.media_select);

        // Before Android Q the seventh column, bound to row_bookmark, is duration again.
        // videoColumns always names bookmark.
        String bookmark = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? "bookmark" : "duration";
        externalColumns = new String[] {"_id", "_data", "title", "artist", "album", "duration", bookmark};
        internalColumns = externalColumns;
        videoColumns = new String[] {"_id", "_data", "title", "artist", "album", "duration", "bookmark"};

        File storage = Environment.getExternalStorageDirectory();
        mRoot = storage.getParentFile() != null ? storage.getParentFile() : storage;
        File[] appDirs = getExternalFilesDirs(null);
        // Index 0 is primary storage, so the scan starts at 1. The part before /Android/ of a
        // removable app folder is its volume root, e.g. /storage/sdcard1/Android/data/... gives
        // /storage/sdcard1. When several volumes match, the last one wins.
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null && appDirs[i].getPath().contains("/Android/")) {
                mExternalStorageDir = new File(appDirs[i].getPath().substring(0, appDirs[i].getPath().indexOf("/Android/")));
            }
        }
        File start = storage;
        // A file URI in the launch intent sets the starting folder: the folder itself, or a file's
        // parent. In the file case that file also opens at once, unless the caller is picking.
        if (intent.getData() != null && "file".equals(intent.getData().getScheme())) {
            File given = new File(intent.getData().getPath());
            start = given.isDirectory() ? given : given.getParentFile();
            if (given.isFile() && !pickMode) openFile(given.getAbsolutePath());
        }
        currentFolder = start.getAbsolutePath();
        mPath = start;

        // _id is bound to both the options button and the icon. The view binder decides how each
        // of these views is filled.
        mAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row, null,
                new String[] {"_id", "title", "_id", externalColumns[6], "duration"},
                new int[] {R.id.row_options_button, R.id.row_title, R.id.row_icon, R.id.row_bookmark, R.id.row_duration}, 0);
        mAdapter.setViewBinder(new SelectRowViewBinder(this));

        mFilter = (EditText) findViewById(R.id.search_filter);
        mFilter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each edit re-reads the text and then either restarts the loaders or refilters
                // the file list.
                applyFilter(true);
            }
        });
        filterCheck = (CheckBox) findViewById(R.id.show_all);
        filterCheck.setOnClickListener(new FilterToggleClickListener(this));
        findViewById(R.id.recent).setOnClickListener(new ButtonClickListener(this));
        findViewById(R.id.select).setOnClickListener(new SelectButtonListener(this));
        registerForContextMenu(getListView());

        // Starts in folder mode without restoring any scroll, then loads the folder's rows.
        updateViewMode("0", false);
        reloadFolder(false);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The news page shows only on a fresh start, not on one restored from saved state, and
        // only while the startup setting is on (default on).
        if (icicle == null && prefs.getBoolean("preference_startup", true)) {
            startActivity(new Intent(this, HelpActivity.class).putExtra("requested_page_key", "whatsnew.html"));
        }
    }

    /** Shows the media view's list and hands its clicks to the folder browser. */
    private void showMediaList() {
        setListAdapter(mAdapter);
        // Replaces the click listener the file view installed.
        getListView().setOnItemClickListener(new FileBrowserItemClickListener(this));
    }

    private void restartLoaders() {
        // The three loaders share one callbacks object and are always restarted together; the ids
        // tell the callbacks which query each one is.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
        getLoaderManager().restartLoader(1, null, loaderCallbacks);
        getLoaderManager().restartLoader(2, null, loaderCallbacks);
    }

    /** Lists the media of currentFolder again, keeping the scroll position of the folder left. */
    void reloadFolder(boolean keepScroll) {
        // The scroll is saved only when there are visible rows to measure. It goes under the
        // folder being left, before shownFolder moves on.
        if (keepScroll && shownFolder != null && getListView().getChildCount() > 0) {
            View top = getListView().getChildAt(0);
            scrollPositions.put(shownFolder, new ScrollPosition(this,
                    getListView().getFirstVisiblePosition(), top.getTop()));
        }
        shownFolder = currentFolder;
        attachAdapter = true;
        restartLoaders();
    }

    void updateViewMode(String mode, boolean restoreScroll) {
        // mode must be a decimal string. Mode 1 also includes internal-storage media.
        viewMode = Integer.parseInt(mode);
        includeInternal = viewMode == 1;
        setTitle(viewMode == 0 ? currentFolder : getString(R.string.view_all_media));
        // The position is looked up by currentFolder, so it is restored only for a folder that
        // reloadFolder stored earlier.
        ScrollPosition position = scrollPositions.get(currentFolder);
        if (restoreScroll && position != null) {
            getListView().setSelectionFromTop(position.position, position.offset);
        }
        // In the file view the adapter is left alone.
        if (filterOn) showMediaList();
    }

    void setPage(String page) {
        viewMode = Integer.parseInt(page);
    }

    /** With lazy loading the media list is shown when its new rows have loaded, else at once. */
    void setLazyLoad(boolean lazy) {
        attachAdapter = lazy;
        if (!lazy) showMediaList();
    }

    void applyFilter(boolean restart) {
        // For example "  beat " becomes "beat" and turns search mode on; text of spaces alone
        // turns it off.
        mCursorFilter = mFilter.getText().toString().trim();
        searchMode = mCursorFilter.length() > 0;
        if (!filterOn) {
            // In the file view the text filters the adapter's copy in lowercase, and the loaders
            // are never touched.
            mNameFilterEnabled = searchMode;
            if (mFileAdapter != null) mFileAdapter.getFilter().filter(mCursorFilter.toLowerCase());
            return;
        }
        // The media view re-queries so the loaders can pick up mCursorFilter.
        if (restart) restartLoaders();
    }

    /** Shows the folder in the file view. */
    void listDirectory(File dir) {
        mPath = dir;
        // Lists the folder synchronously on the calling thread.
        mAllFiles = collectFiles();
        mFileAdapter = new DirectoryFileAdapter(this, this, R.layout.dir_files_row, R.id.row_name,
                new ArrayList<File>(mAllFiles));
        setListAdapter(mFileAdapter);
        getListView().setOnItemClickListener(new FileSelectItemClickListener(this));
        setTitle(dir.getPath());
        // A filter typed earlier is applied to the new folder's list at once.
        if (mCursorFilter.length() > 0) applyFilter(true);
    }

    /** The entries of mPath: its parent first (below the root), then folders, then files. */
    ArrayList<File> collectFiles() {
        ArrayList<File> files = new ArrayList<File>();
        // Below the root the parent comes first, so choosing it goes up one level.
        if (!mPath.equals(mRoot) && mPath.getParentFile() != null) files.add(mPath.getParentFile());
        File[] entries = mPath.listFiles(new AudioFileFilter(this));
        // listFiles gives null for an unreadable folder, and the list then holds only the parent
        // entry.
        if (entries == null) return files;
        // File sorts by path characters here, so "B" comes before "a".
        Arrays.sort(entries);
        // Two passes keep the sorted order inside each group while putting folders first.
        for (File entry : entries) if (entry.isDirectory()) files.add(entry);
        for (File entry : entries) if (!entry.isDirectory()) files.add(entry);
        return files;
    }

    /** The subfolders of currentFolder (and ".." above it), as rows like the media rows. */
    Cursor getFolderExtrasCursor() {
        // Rows use the media columns so they can mix with media rows. _id 0 marks a folder row,
        // which selectedPaths and selectedFile skip.
        MatrixCursor cursor = new MatrixCursor(externalColumns);
        File dir = new File(currentFolder);
        if (!dir.equals(mRoot) && dir.getParentFile() != null) {
            // The ".." row carries the parent's path in _data.
            cursor.addRow(new Object[] {0, dir.getParent(), "..", "", "", 0, 0});
        }
        File[] entries = dir.listFiles(new AudioFileFilter(this));
        if (entries != null) {
            Arrays.sort(entries);
            for (File entry : entries) {
                if (entry.isDirectory()) cursor.addRow(new Object[] {0, entry.getPath(), entry.getName(), "", "", 0, 0});
            }
        }
        // Returns null instead of an empty cursor when there is no parent and no subfolder.
        return cursor.getCount() > 0 ? cursor : null;
    }

    /** The folders that hold audio or video, and the storage roots. */
    HashSet<File> buildKnownDirs() {
        HashSet<File> dirs = new HashSet<File>();
        // The storage roots are added even when no media lies directly in them.
        dirs.add(Environment.getExternalStorageDirectory());
        if (mExternalStorageDir != null) dirs.add(mExternalStorageDir);
        Uri[] tables = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            // The queries run on the calling thread. A null cursor is skipped.
            Cursor c = getContentResolver().query(table, new String[] {"_data"}, null, null, null);
            if (c == null) continue;
            while (c.moveToNext()) {
                String path = c.getString(0);
                // Null paths are skipped, and the set absorbs the many files that share one
                // folder.
                if (path != null) dirs.add(new File(path).getParentFile());
            }
            c.close();
        }
        return dirs;
    }

    String getFileFullPath(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
    }

    void setIconForRow(ImageView view, Cursor cursor) {
        String path = getFileFullPath(cursor);
        view.setImageResource(SoundFile.isVideoFile(path) ? R.drawable.type_movie : R.drawable.type_music);
        int color = Utils.findSubtitleColor(path);
        // A row view can be reused for another file, so the tint is cleared when the color is 0,
        // which means none was found.
        if (color != 0) {
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            view.clearColorFilter();
        }
    }

    /** The size of the files directly in the folder. */
    String getDirectorySize(File dir) {
        long size = 0;
        File[] entries = dir.listFiles();
        // Only plain files at the top level count; subfolders are not descended, and an unreadable
        // folder gives 0.
        if (entries != null) for (File entry : entries) if (entry.isFile()) size += entry.length();
        return Utils.formatFileSize(size);
    }

    /** The number of entries in the folder. */
    String describeFolder(File dir) {
        File[] entries = dir.listFiles(new AudioFileFilter(this));
        // Counts only the entries AudioFileFilter accepts. An unreadable folder gives 0.
        return String.valueOf(entries == null ? 0 : entries.length);
    }

    boolean isSubtitleFile(String name) {
        // Without a dot, lastIndexOf gives -1 and the whole name is compared. "Movie.SRT" matches
        // through "srt", "notes" does not, and a bare "txt" does.
        return Arrays.asList(SUBTITLE_EXTENSIONS).contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    boolean isFfmpegFile(String name) {
        // Decides by the type SoundFile.create picks for the name, with no listener.
        return SoundFile.create(name, null) instanceof FfmpegSoundFile;
    }

    boolean shouldForceOpen(String name) {
        return isSubtitleFile(name);
    }

    boolean matchesNameFilter(String name) {
        // A new filter is built from the current text on each call.
        return new FileSpecFilter(mCursorFilter).accept(new File(name));
    }

    /** Opens a media file or playlist in the editor (or returns it to a picking caller), else shows it as text. */
    void openFile(String path) {
        File file = new File(path);
        if (pickMode) {
            // Picking hands back a file URI and closes the screen without opening anything.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } else if (SoundFile.isFilenameSupported(path) || Utils.isPlaylistFile(path)) {
            openSoundFile(path);
        } else {
            // Subtitle names are passed as forced opens.
            Utils.showTextFile(this, file, shouldForceOpen(path));
        }
    }

    void openSoundFile(String path) {
        // Debounces clicks. After one call, further calls return at once until the flag is
        // cleared, at the earliest when ResetFlagRunnable runs 500 ms later.
        if (suppressClicks) return;
        suppressClicks = true;
        mHandler.postDelayed(new ResetFlagRunnable(this), 500);
        startActivity(new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(path)), this, RingdroidEditActivity.class));
    }

    void onButtonClicked() {
        startActivityForResult(new Intent(this, RecentFilesActivity.class), REQUEST_RECENT);
    }

    /** In selection mode several media rows can be checked. */
    void enableSelection(boolean enable) {
        int mode = enable ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE;
        // Returning early when the mode is unchanged keeps the current checks.
        if (getListView().getChoiceMode() == mode) return;
        // Checks are cleared before the switch, so none carry into the other mode.
        getListView().clearChoices();
        getListView().setChoiceMode(mode);
    }

    /** Asks, when rows are checked, whether to open them as a playlist. */
    void updateSelection(boolean ask) {
        // Only one dialog shows at a time; the flag drops on dismiss. Nothing is asked when no
        // media row is checked.
        if (!ask || mDialogShowing || selectedPaths().isEmpty()) return;
        mDialogShowing = true;
        new AlertDialog.Builder(this)
                .setTitle(R.string.selection_title)
                .setPositiveButton(R.string.alert_confirm_button, new SelectConfirmListener(this))
                .setNegativeButton(R.string.alert_cancel_button, new NoOpSelectDialogListener(this))
                .setOnCancelListener(new SelectCancelListener(this))
                .show()
                .setOnDismissListener(dialog -> mDialogShowing = false);
    }

    private ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<String>();
        SparseBooleanArray checked = getListView().getCheckedItemPositions();
        // The file view has no cursor rows, so it never yields paths.
        if (checked == null || !filterOn) return paths;
        for (int i = 0; i < checked.size(); i++) {
            // The array can keep positions that were unchecked again, with the value false.
            if (!checked.valueAt(i)) continue;
            Cursor c = (Cursor) getListView().getItemAtPosition(checked.keyAt(i));
            // Folder rows (_id 0) are left out.
            if (c.getInt(c.getColumnIndexOrThrow("_id")) != 0) paths.add(getFileFullPath(c));
        }
        return paths;
    }

    /** Writes the checked files into a playlist and opens it. */
    void confirmSelection() {
        mDialogShowing = false;
        ArrayList<String> paths = selectedPaths();
        // The same private file is rewritten on each confirm.
        File playlist = new File(getFilesDir(), "selection.pls");
        try (FileWriter out = new FileWriter(playlist)) {
            out.write("[playlist]\n");
            for (int i = 0; i < paths.size(); i++) {
                // Entries count from 1. Two paths give File1= and File2= lines, then
                // NumberOfEntries=2 and Version=2.
                out.write("File" + (i + 1) + "=" + paths.get(i) + "\n");
            }
            out.write("NumberOfEntries=" + paths.size() + "\nVersion=2\n");
        } catch (IOException e) {
            // When the write fails, nothing opens and selection mode stays on.
            return;
        }
        enableSelection(false);
        openSoundFile(playlist.getAbsolutePath());
    }

    /** From the view options: option 1 shows the entered folder, option 2 all the media. */
    void applyOptions() {
        File folder = new File(enteredName.trim());
        // Option 1 takes effect only when the trimmed text names an existing folder. Any other
        // choice or input changes nothing and skips the reload.
        if (selectedOption == 1 && folder.isDirectory()) {
            currentFolder = folder.getAbsolutePath();
            updateViewMode("0", false);
        } else if (selectedOption == 2) {
            // Option 2 keeps currentFolder, so going back to folder mode shows the same folder.
            updateViewMode("1", false);
        } else {
            return;
        }
        reloadFolder(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The ids are the numbers onOptionsItemSelected switches on. With equal order values the
        // items appear in insertion order, so Downloads (8) sits before Settings (6).
        menu.add(0, 1, 0, R.string.menu_view);
        menu.add(0, 2, 0, R.string.show_all_files).setCheckable(true);
        menu.add(0, 3, 0, R.string.menu_storage);
        menu.add(0, 4, 0, R.string.menu_dictionary);
        menu.add(0, 5, 0, R.string.menu_wordbook);
        menu.add(0, 8, 0, R.string.menu_downloads);
        menu.add(0, 6, 0, R.string.menu_settings);
        menu.add(0, 7, 0, R.string.menu_help);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                View options = getLayoutInflater().inflate(R.layout.view_options, null);
                EditText folder = (EditText) options.findViewById(R.id.folder);
                folder.setText(currentFolder);
                // ChoiceDialogListener gets both checkboxes and the folder field, to read when the
                // dialog is confirmed.
                new AlertDialog.Builder(this).setView(options)
                        .setPositiveButton(R.string.alert_confirm_button, new ChoiceDialogListener(this,
                                (CheckBox) options.findViewById(R.id.option_folders),
                                (CheckBox) options.findViewById(R.id.option_all_media), folder))
                        .setNegativeButton(R.string.alert_cancel_button, new RingdroidSelectNoOpClickListener(this))
                        .show();
                return true;
            case 2:
                // The flag is only read when the loaders run, so they are restarted.
                showAllFiles = !showAllFiles;
                item.setChecked(showAllFiles);
                restartLoaders();
                return true;
            case 3:
                new AlertDialog.Builder(this).setMessage(R.string.storage_message)
                        .setPositiveButton(R.string.alert_confirm_button, new OpenDocumentTreeClickListener(this))
                        .setNegativeButton(R.string.alert_cancel_button, new RingdroidSelectNoOpClickListener(this))
                        .show();
                return true;
            case 4:
                startActivity(new Intent(this, DictionaryActivity.class));
                return true;
            case 5:
                startActivity(new Intent(this, WordBookActivity.class));
                return true;
            case 6:
                startActivity(new Intent(this, RingdroidSettings.class));
                return true;
            case 7:
                startActivity(new Intent(this, HelpActivity.class).putExtra("requested_page_key", "help.html"));
                return true;
            case 8:
                startActivity(new Intent(this, DownloadActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Long presses in the list carry AdapterContextMenuInfo; otherwise the position is worked
        // out from the view.
        mSelectedPosition = menuInfo instanceof AdapterView.AdapterContextMenuInfo
                ? ((AdapterView.AdapterContextMenuInfo) menuInfo).position
                : getListView().getPositionForView(v);
        // Folder rows and the file view get no entries.
        if (!filterOn || selectedFile() == null) return;
        menu.add(0, 1, 0, R.string.menu_open);
        menu.add(0, 2, 0, R.string.menu_convert);
    }

    /** The media file of the row the context menu is for, or null for a folder row. */
    private File selectedFile() {
        Object item = getListView().getItemAtPosition(mSelectedPosition);
        if (!(item instanceof Cursor)) return null;
        Cursor c = (Cursor) item;
        // _id 0 marks the folder rows built by getFolderExtrasCursor.
        return c.getInt(c.getColumnIndexOrThrow("_id")) == 0 ? null : new File(getFileFullPath(c));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        File file = selectedFile();
        // The row may be a folder, or the list may have changed since the menu opened.
        if (file == null) return false;
        if (item.getItemId() == 1) {
            openFile(file.getAbsolutePath());
            return true;
        }
        String name = file.getName();
        // The extension keeps its dot, so "song.ogg" gives ".ogg".
        Message response = Message.obtain(new SaveResultHandler(this, file, name.substring(name.lastIndexOf('.'))));
        response.obj = 1;
        response.arg2 = 0;
        new FileSaveDialog(this, file.getAbsolutePath(), false, response).show();
        return true;
    }

    /**
     * Converts a file with the ffmpeg decoder into the encoding of fileKind (1 MP3, 2 FLAC, 3 WAV)
     * under the name title, beside it. Returns -1 for a missing file, -2 when the result would
     * overwrite it, -3 when it can't be decoded, else 0 once the conversion has started.
     */
    int saveRingtone(File file, String extension, CharSequence title, int fileKind) {
        if (!file.exists()) return -1;
        // Any other kind falls back to MP3. For example, title "clip" with kind 2 gives clip.flac
        // beside the source.
        String outExtension = fileKind == 2 ? ".flac" : fileKind == 3 ? ".wav" : ".mp3";
        final File outFile = new File(file.getParentFile(), title + outExtension);
        // Converting clip.flac to FLAC under the title "clip" would write onto its own input, so
        // it is refused.
        if (outFile.getAbsolutePath().equals(file.getAbsolutePath())) return -2;
        final FfmpegSoundFile soundFile = new FfmpegSoundFile();
        try {
            // Only a RuntimeException from opening counts as undecodable here.
            soundFile.openFile(file);
        } catch (RuntimeException e) {
            return -3;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(R.string.progress_dialog_loading);
        // Progress is counted in thousandths.
        mProgressDialog.setMax(1000);
        mProgressDialog.setOnCancelListener(dialog -> keepGoing = false);
        mProgressDialog.show();
        // Set before the thread starts.
        keepGoing = true;
        soundFile.setProgressListener(new ProgressDialogListener(this, mProgressDialog));
        // Encoding goes to a fixed cache file per extension, so two conversions to the same format
        // share one path.
        final File tmpFile = new File(getCacheDir(), "encode" + outExtension);
        pendingEncode = new SaveThread(this, soundFile, tmpFile, mProgressDialog, outExtension, outFile) {
            @Override
            public void run() {
                try {
                    // Decoding runs on the new thread, before the base run takes over.
                    soundFile.scanFrames(file, 0, -1);
                } catch (IOException e) {
                    // The write below fails and reports it.
                }
                super.run();
            }
        };
        pendingEncode.start();
        // Returns as soon as the thread is started; the conversion goes on in the background.
        return 0;
    }

    /**
     * Copies tmpFile into the document tree the user picked, as outFile's name, then runs after on
     * the UI thread. Returns false when no tree was picked or the copy failed.
     */
    boolean saveToTarget(File outFile, File tmpFile, String mimeType, Runnable after, int requestCode) {
        if (treeUri == null) return false;
        // createFile returns null when the provider cannot make the file.
        DocumentFile target = DocumentFile.fromTreeUri(this, treeUri).createFile(mimeType, outFile.getName());
        if (target == null) return false;
        try (InputStream in = new FileInputStream(tmpFile);
             OutputStream out = getContentResolver().openOutputStream(target.getUri())) {
            // Copies in 64 KiB blocks until read reports the end of the stream.
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException e) {
            return false;
        }
        // The temporary file is deleted only after a full copy. On failure it stays and after does
        // not run.
        tmpFile.delete();
        // after runs on the UI thread even when this is called from a worker.
        runOnUiThread(after);
        return true;
    }

    void moveFile(File from, File to, String mimeType) {
        // A rename fails across file systems, e.g. from the cache into removable storage; the
        // bytes are then copied instead.
        if (from.renameTo(to)) return;
        try (InputStream in = new FileInputStream(from); OutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
        } catch (IOException e) {
            return;
        }
        // The source is deleted only after the copy has succeeded.
        from.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and empty results are ignored.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        if (requestCode == REQUEST_TREE) {
            treeUri = data.getData();
            // The persistable grant keeps read and write access to the tree after the app
            // restarts.
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (requestCode == REQUEST_RECENT) {
            // Only the URI's path is used, as a file path.
            openFile(data.getData().getPath());
        }
    }

    /** Asks to rate the app once it has been used for an hour; else asks before closing. */
    @Override
    public void onBackPressed() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int starRated = prefs.getInt("ringdroidclone_star_rated", 0);
        // Usage time in seconds builds up across visits. A stored 3500 plus 120 seconds since
        // startTime gives 3620, over 3600, so a user who has not rated is asked to.
        int totalTimer = prefs.getInt("ringdroidclone_total_timer", 0)
                + (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        // Resetting the mark keeps the same seconds from being added twice on the next back press.
        startTime = SystemClock.elapsedRealtime();
        // commit writes synchronously before any dialog shows.
        prefs.edit().putInt("ringdroidclone_total_timer", totalTimer).commit();
        if (starRated == 0 && totalTimer > 3600) {
            final SaveRatingRunnable rate = new SaveRatingRunnable(this, prefs, starRated, totalTimer);
            new AlertDialog.Builder(this).setTitle(R.string.rate_title)
                    .setPositiveButton(R.string.rate_now, (dialog, which) -> {
                        rate.run();
                        try {
                            // Without a store app the rating intent has nothing to open, and the
                            // failure is ignored.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store on this device
                        }
                    })
                    .setNeutralButton(R.string.rate_later, (dialog, which) -> new RateCountRunnable(this).run())
                    .setNegativeButton(R.string.exit, (dialog, which) -> new RateCounterRunnable(this).run())
                    .show();
            // The rating prompt replaces the exit question for this press.
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.exit_title)
                .setPositiveButton(R.string.exit, new ExitSelectListener(this))
                .setNegativeButton(R.string.alert_cancel_button, new NoOpSelectDialogListener(this))
                .show();
    }
}
