/*
 * Creates and migrates the SQLite schema for the recent-files list at schema version 2. A fresh
 * database gets the full table. An upgrade from version 1 adds the favor column in place, while
 * any other starting version, or an SQL error during the upgrade, drops the table and recreates it
 * empty.
 */
package org.dorrolin.ringdroidclone;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RecentFilesHelper extends SQLiteOpenHelper {
    final RecentFilesStore store;

    public RecentFilesHelper(RecentFilesStore store, Context context)  {
        super(context, "recentfiles.db", null, 2);
        this.store = store;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // timestamp defaults to the current Unix time in seconds, so inserts that omit it are
        // stamped automatically.
        db.execSQL("CREATE TABLE recentfiles (_id integer PRIMARY KEY,"
                + "timestamp integer default (strftime('%s', 'now')), "
                + "name text NOT NULL, "
                + "path text NOT NULL, "
                + "artist text, "
                + "album text, "
                + "title text, "
                + "favor integer default 0, "
                + "duration integer NOT NULL);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("RecentFiles", "Upgrade DB from version " + oldVersion + " to " + newVersion);
        int v;
        try {
            v = oldVersion;

            // v tracks the version reached so far; from 1, the single ALTER brings it to 2 and
            // skips the drop below.
            if (v == 1) {
                db.execSQL("ALTER TABLE recentfiles ADD COLUMN favor INTEGER DEFAULT 0;");
                v++;
            }

            if (v != 2) {
                Log.w("RecentFiles", "Failed to upgrade from version " + v + " to " + newVersion);
                Log.e("RecentFiles","will destroy all old data...");
                db.execSQL("DROP TABLE IF EXISTS recentfiles");
                onCreate(db);
            }

        } catch (SQLException e) {
            Log.e("RecentFiles", "onUpgrade: SQLiteException, recreating db. ", e);
            Log.e("RecentFiles","will destroy all old data...");
            db.execSQL("DROP TABLE IF EXISTS recentfiles");
            onCreate(db);
        }
    }
}
