/*
 * Shows two lists in one ListActivity: the stored feed channels, and after a tap, that channel's
 * episodes. For each list, switchChannel sets up its own cursor, adapter, row binder, filter and
 * click listener. currentGroupId tells which list is shown, and currentAuthor names the subfolder
 * that getDownloadFileName puts media into. Finished downloads go through saveDownloadedFile,
 * which renames the temporary file and then either updates the episode row or opens the editor.
 * Back steps from episodes to channels, and on the channel list it asks twice while work is still
 * running.
 */
package org.dorrolin.ringdroidclone;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.podcast.PodcastDbAdapter;

/**
 * Podcasts: the channels of the feeds added, then the episodes of a channel, which download
 * (with their subtitles where the page offers them) and open in the editor.
 */
public class DownloadActivity extends ListActivity {
    /**
     * Opened in onCreate before the first query and closed in onDestroy.
     */
    PodcastDbAdapter podcastDb;
    String downloadDir;
    /**
     * Set when a channel is tapped; it becomes the download subfolder once cleaned of unusual
     * characters.
     */
    String currentAuthor = "";
    /**
     * Null while the channel list is shown; otherwise it holds the _id of the channel whose
     * episodes are listed.
     */
    Long currentGroupId;
    /**
     * This is the cursor of the list now shown; onDestroy closes it.
     */
    Cursor mCursor;
    SimpleCursorAdapter mAdapter;
    final HashMap<Long, Integer> mProgress = new HashMap<Long, Integer>();
    /**
     * These tasks count as busy work for back presses and are all cancelled before the screen
     * closes.
     */
    final ArrayList<AsyncTask> runningTasks = new ArrayList<AsyncTask>();
    /**
     * While this is set, back also needs two presses.
     */
    boolean feedsLoading;
    long lastRefreshTime = -1;
    /**
     * This is set on a held-back first press and cleared two seconds later by
     * ClearBackPressedRunnable.
     */
    boolean backPressedOnce;
    float mDensity;
    ProgressDialog progressDialog;
    ProgressBar mProgressBar;
    ImageButton refreshButton;
    private EditText mFilter;
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.download);
        mDensity = getResources().getDisplayMetrics().density;
        File dir = getExternalFilesDir("Podcasts");
        // External app storage can be unavailable, which gives null, so the app's internal files
        // folder is used then.
        downloadDir = (dir != null ? dir : new File(getFilesDir(), "Podcasts")).getAbsolutePath();
        podcastDb = new PodcastDbAdapter(this).open();
        mProgressBar = (ProgressBar) findViewById(R.id.feed_progress);
        refreshButton = (ImageButton) findViewById(R.id.refresh);
        progressDialog = new ProgressDialog(this);
        findViewById(R.id.add_feed).setOnClickListener(v -> showAddFeedDialog());
        // Returning true consumes the long press, so no plain click follows it.
        findViewById(R.id.refresh_all).setOnLongClickListener(v -> {
            showRefreshDialog();
            return true;
        });
        mFilter = (EditText) findViewById(R.id.search_filter);
        mFilter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text filters whichever list is shown now, since mAdapter is replaced on
                // every switch.
                if (mAdapter != null) mAdapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The screen opens on the channel list, after the database has been opened above.
        switchChannel(null, false);
    }

    /** Lists the episodes of the channel, or with null the channels. */
    void switchChannel(Long groupId, boolean refresh) {
        currentGroupId = groupId;
        if (groupId == null) {
            // Channel mode: the image, title and date columns fill the row's icon, title and date
            // views.
            mCursor = podcastDb.queryAllChannels();
            mAdapter = new SimpleCursorAdapter(this, R.layout.channel_row, mCursor,
                    new String[] {"image", "title", "date"},
                    new int[] {R.id.row_icon, R.id.row_title, R.id.row_date}, 0);
            mAdapter.setViewBinder(new DownloadViewBinder(this));
            mAdapter.setFilterQueryProvider(new DownloadFilterProvider(this));
            getListView().setOnItemClickListener(new ChannelItemClickListener(this));
            // Hidden here, and shown again with a feed's address when a channel is tapped.
            refreshButton.setVisibility(android.view.View.GONE);
            ArrayList<String> urls = new ArrayList<String>();
            // Every channel's link is collected now, so the refresh-all button reads all feeds
            // that were stored when the list was built.
            for (boolean more = mCursor.moveToFirst(); more; more = mCursor.moveToNext()) {
                urls.add(mCursor.getString(mCursor.getColumnIndexOrThrow("link")));
            }
            findViewById(R.id.refresh_all).setOnClickListener(new DownloadClickListener(this, urls.toArray(new String[0])));
        } else {
            // Episode mode: seven columns map to seven row views by position, and
            // DownloadRowBinder decides how each is shown.
            mCursor = podcastDb.queryItemsByGroup(groupId);
            mAdapter = new SimpleCursorAdapter(this, R.layout.podcast_row, mCursor,
                    new String[] {"image", "title", "date", "size", "_id", "data", "duration"},
                    new int[] {R.id.row_icon, R.id.row_title, R.id.row_date, R.id.row_size, R.id.progressbar,
                            R.id.download, R.id.row_duration}, 0);
            mAdapter.setViewBinder(new DownloadRowBinder(this));
            mAdapter.setFilterQueryProvider(new DownloadFilterQuery(this));
            getListView().setOnItemClickListener(new PodcastItemClickListener(this));
        }
        setListAdapter(mAdapter);
        // The search box is emptied so the last list's query doesn't carry over to the new list.
        mFilter.setText("");
    }

    private void showAddFeedDialog() {
        EditText url = new EditText(this);
        url.setHint(R.string.feed_url_hint);
        // The confirm listener gets the text field itself and reads the address only when the
        // button is pressed.
        new AlertDialog.Builder(this).setTitle(R.string.add_feed).setView(url)
                .setPositiveButton(R.string.alert_confirm_button, new DownloadConfirmListener(this, url))
                .setNegativeButton(R.string.alert_cancel_button, new NoOpDownloadDialogListener(this))
                .show();
    }

    /** Offers one of the feeds to read again. */
    private void showRefreshDialog() {
        List<HashMap<String, String>> feeds = new ArrayList<HashMap<String, String>>();
        Cursor c = podcastDb.queryAllChannels();
        // Each feed is copied into a title and url map, with the title stripped of HTML.
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
            HashMap<String, String> feed = new HashMap<String, String>();
            feed.put("title", stripHtml(c.getString(c.getColumnIndexOrThrow("title"))));
            feed.put("url", c.getString(c.getColumnIndexOrThrow("link")));
            feeds.add(feed);
        }
        // The cursor can be closed because the dialog uses only the copied maps.
        c.close();
        SimpleAdapter adapter = new SimpleAdapter(this, feeds, android.R.layout.simple_list_item_1,
                new String[] {"title"}, new int[] {android.R.id.text1});
        // The choice listener receives the adapter so it can find the chosen feed's url.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.refresh_all)
                .setAdapter(adapter, new FeedUrlChoiceListener(this, adapter))
                .setNegativeButton(R.string.close, new DismissDialogListener(this))
                .create();
        dialog.show();
    }

    /**
     * The path where the media of url is kept: the download folder, the current author's
     * subfolder, and the address's file name (a YouTube video address gets its id and ".mp4").
     * Null without an address or a folder, and for a page whose media is not resolved yet.
     */
    static String getDownloadFileName(DownloadActivity activity, String url, String link, String dir, boolean unique) {
        // A missing address or folder gives null before anything is created.
        if (url == null || dir == null) return null;
        String name = lastSegment(url);
        if (!name.matches("(?i).+\\.(mp3|m4a|mp4|ogg|wav)")) {
            // Otherwise only a unique request for an address containing "youtu", and with a link,
            // gets a name.
            if (!unique || link == null || !url.contains("youtu")) return null;
            String id = Uri.parse(link).getQueryParameter("v");
            name = (id != null ? id : lastSegment(link).replaceAll("\\.\\w+$", "")) + ".mp4";
        }
        // Only word characters, spaces, dots and hyphens are kept, e.g. "Tom's Show!" becomes the
        // folder "Toms Show".
        String author = activity.currentAuthor == null ? "" : activity.currentAuthor.replaceAll("[^\\w .-]", "").trim();
        File folder = author.isEmpty() ? new File(dir) : new File(dir, author);
        // The subtitle fetch may write here before the media download has made the folder.
        folder.mkdirs();
        return new File(folder, name).getAbsolutePath();
    }

    private static String lastSegment(String url) {
        String path = Uri.parse(url).getPath();
        // An address without a path gives an empty name.
        if (path == null) return "";
        path = path.replaceAll("/+$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        try {
            // Percent escapes and "+" are decoded, e.g. "a%20b+c.mp3" becomes "a b c.mp3".
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // kept as it is
        }
        // Characters that file names can't hold become "_", e.g. a decoded "a/b.mp3" becomes
        // "a_b.mp3".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    String replaceExtension(String filename, String extension) {
        return Utils.removeExtension(filename) + extension;
    }

    String stripHtml(String text) {
        // Null gives ""; tags are dropped and entities decoded, e.g. "<b>News</b> &amp; more"
        // gives "News & more".
        return text == null ? "" : Html.fromHtml(text).toString().trim();
    }

    String formatFileSize(int bytes) {
        return Utils.formatFileSize(bytes);
    }

    boolean hasSubtitleFile(String filename) {
        // A subtitle colour of 0 means no subtitle file was found.
        return Utils.findSubtitleColor(filename) != 0;
    }

    /** The media's length in seconds. */
    long getMediaDuration(String path) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata holds milliseconds as text, truncated here to whole seconds, e.g.
            // "125900" gives 125; missing metadata gives 0, and text that won't parse throws.
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
        } finally {
            // The retriever is released even when setDataSource or parsing throws.
            retriever.release();
        }
    }

    /** A finished download takes its name; an episode's row keeps the size, a page's opens at once. */
    void saveDownloadedFile(long id, int position, String outputFile, String tempFile, long size, String title) {
        File output = new File(outputFile);
        // Any file already at the target is removed first so the rename gives the new download
        // that name.
        if (output.exists()) output.delete();
        new File(tempFile).renameTo(output);
        // A non-negative id and position mean an episode row; otherwise, e.g. -1, the download
        // came from a page and opens in the editor.
        if (position >= 0 && id >= 0) {
            ContentValues values = new ContentValues();
            values.put("size", size);
            podcastDb.updateItem(id, values);
            // Re-read, so that the row finds its file under the media address stored on it.
            if (currentGroupId != null) mAdapter.changeCursor(mCursor = podcastDb.queryItemsByGroup(currentGroupId));
        } else {
            openEditor(position, outputFile);
        }
    }

    void openEditor(int position, String filename) {
        // This explicit Intent always starts the editor, with the saved file as a file URI.
        startActivity(new Intent(Intent.ACTION_EDIT, Uri.fromFile(new File(filename)), this, RingdroidEditActivity.class));
    }

    @Override
    public void onBackPressed() {
        // In an episode list, back only returns to the channels.
        if (currentGroupId != null) {
            switchChannel(null, false);
            return;
        }
        boolean busy = feedsLoading;
        // The screen is busy while feeds load or any tracked task has not finished.
        for (AsyncTask task : runningTasks) busy |= task.getStatus() != AsyncTask.Status.FINISHED;
        // While busy, the first press only warns; a second press within two seconds gets through.
        if (busy && !backPressedOnce) {
            backPressedOnce = true;
            Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(new ClearBackPressedRunnable(this), 2000);
            return;
        }
        // All tasks are cancelled, with interruption allowed, before the activity closes; when
        // nothing is busy, the first press gets here at once.
        for (AsyncTask task : runningTasks) task.cancel(true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The cursor and the database are closed before the superclass tears the activity down.
        if (mCursor != null) mCursor.close();
        podcastDb.close();
        super.onDestroy();
    }
}
