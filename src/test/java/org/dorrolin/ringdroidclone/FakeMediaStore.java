/*
 * Backs the "media" content authority in Robolectric tests with an in-memory SQLite database, so
 * code that queries MediaStore sees the rows the tests insert. install registers the provider, and
 * its onCreate builds the tables. scan then inserts one row per supported media file through the
 * application's ContentResolver. Every query, insert, update and delete maps its URI to a table
 * name through table(). waitFor lets a test advance the main looper while background loaders
 * finish.
 */
package org.dorrolin.ringdroidclone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.dorrolin.ringdroidclone.soundfile.SoundFile;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test stand-in for the device's MediaStore provider (authority "media"): one SQLite table per
 * MediaStore table (external audio, video and genres, internal audio), filled with the media of folders.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Set by onCreate, so install must run before scan or any resolver call reaches this provider.
     */
    private SQLiteDatabase db;

    static void install() {
        // Creates a new provider under the authority "media", whose onCreate starts a new empty
        // database; the application's ContentResolver then routes MediaStore URIs to it.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    /** Adds the media files of the folder (not of its subfolders) as MediaStore does. */
    static void scan(File folder) throws Exception {
        // Only plain files whose names SoundFile accepts as audio or video get a row; subfolders
        // and files such as notes.txt are skipped.
        for (File file : folder.listFiles()) {
            String name = file.getName();
            if (!file.isFile() || !(SoundFile.isFilenameSupported(name) || SoundFile.isVideoFile(name))) continue;
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            // The title is the name up to its last dot, so "alpha.mp3" gives "alpha"; title_key is
            // its lower-case form.
            String title = name.substring(0, name.lastIndexOf('.'));
            row.put("title", title);
            row.put("title_key", title.toLowerCase());
            row.put("artist", "");
            // The album is the scanned folder's name, so files from music/sub get the album "sub".
            row.put("album", folder.getName());
            row.put("duration", 0);
            row.put("bookmark", 0);
            // Video names go to the external video table and all other accepted names to external
            // audio; the resolver hands the row to this class's insert.
            RuntimeEnvironment.getApplication().getContentResolver().insert(SoundFile.isVideoFile(name)
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, for work on background threads. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds, each advancing the looper clock by 20 ms and sleeping 10 ms of real
        // time so background threads can progress, which is roughly 10 seconds of real time before
        // giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // A last idle runs callbacks posted to the main thread, so results delivered just as the
        // condition turned true are applied; the caller gets the condition's final value, false on
        // timeout.
        ShadowLooper.shadowMainLooper().idle();
        return condition.getAsBoolean();
    }

    /**
     * Builds the table name from the first two path segments plus a genres suffix:
     * external/audio/media gives "external_audio", external/audio/genres gives
     * "external_audio_genres", and external/video/media gives "external_video".
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.get(0) + "_" + path.get(1) + (path.size() > 2 && path.get(2).equals("genres") ? "_genres" : "");
    }

    @Override
    public boolean onCreate() {
        // With a null path the database lives only in memory, for as long as this provider.
        db = SQLiteDatabase.create(null);
        // The three media tables share one column set, so the same projections and selections work
        // on any of them.
        for (String table : new String[] {"external_audio", "external_video", "internal_audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " title TEXT, title_key TEXT, artist TEXT, album TEXT, duration INTEGER, bookmark INTEGER,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER, mime_type TEXT,"
                    + " is_podcast INTEGER, year INTEGER)");
        }
        db.execSQL("CREATE TABLE external_audio_genres (_id INTEGER PRIMARY KEY, name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order go straight to SQLite; group-by and having are
        // always null.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id from SQLite is appended to the request URI, giving one URI per inserted
        // item.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
